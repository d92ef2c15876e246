/*
 * Builds the SpeedViewModel on demand from a ViewModelProvider.Factory resolved in the fragment's
 * Kodein container. The model is held in the host activity's ViewModelStore, so that activity's
 * fragments share one instance.
 */
package com.pelnonix.netspeed.ui.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.pelnonix.netspeed.viewmodel.SpeedViewModel

import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.direct

internal class SpeedViewModelInitializer(private val fragment: Fragment) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // 获取activity级别viewmodelStoreOwner
        val owner = fragment.activity!! as ViewModelStoreOwner
        // This cast throws unless the fragment implements KodeinAware, and activity!! above throws
        // while the fragment is detached.
        val kodeinAwareFragment = fragment as KodeinAware
        // kodein 获取ViewModelProvider.Factory
        val factory = kodeinAwareFragment.direct.dkodein.Instance(TT(SpeedViewModelFactoryTypeRef()), null)
        return ViewModelProvider(owner, factory).get(SpeedViewModel::class.java)
    }
}
