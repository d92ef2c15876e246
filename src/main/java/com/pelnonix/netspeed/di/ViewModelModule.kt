/*
 * Registers a Kodein module that binds a view-model factory and two view models as singletons,
 * each view model built from the same three dependencies resolved from the container.
 */
package com.pelnonix.netspeed.di

import com.pelnonix.netspeed.data.dao.RepoBeanDao
import com.pelnonix.netspeed.service.SharedPrefService
import com.pelnonix.netspeed.viewmodel.KodeinViewModelFactory
import com.pelnonix.netspeed.viewmodel.SpeedViewModel
import com.pelnonix.netspeed.viewmodel.UserViewModel
import com.pelnonix.netspeed.web.LoadApiWithCatch
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

val viewModelModule = Kodein.Module("viewModelModule") {
    // The factory gets this container's kodein, so it can resolve the bindings below.
    bind<KodeinViewModelFactory>() with singleton { KodeinViewModelFactory(kodein) }
    // As a singleton, one SpeedViewModel is created on first request and shared by every later
    // lookup.
    bind<SpeedViewModel>() with singleton {
        SpeedViewModel(instance<RepoBeanDao>(), instance<LoadApiWithCatch>(), instance<SharedPrefService>())
    }
    bind<UserViewModel>() with singleton {
        UserViewModel(instance<RepoBeanDao>(), instance<LoadApiWithCatch>(), instance<SharedPrefService>())
    }
}
