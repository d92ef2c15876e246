/*
 * Binds the database and its DAO as Kodein singletons, so every caller shares one AppDatabase and
 * the DAO comes from it.
 */
package com.pelnonix.netspeed.di

import com.pelnonix.netspeed.data.AppDatabase
import com.pelnonix.netspeed.data.dao.RepoBeanDao
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

val dataModule = Kodein.Module("dataModule") {
    bind<AppDatabase>() with singleton {
        // Both arguments are resolved by type from other bindings.
        AppDatabase.initialize(
            instance(),
            instance()
        )
    }

    bind<RepoBeanDao>() with singleton {
        instance<AppDatabase>().repoBeanDao()
    }

}
