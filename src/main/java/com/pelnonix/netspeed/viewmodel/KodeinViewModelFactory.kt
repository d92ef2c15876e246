/*
 * Creates each requested ViewModel by resolving the Kodein binding for its class, so each
 * ViewModel type needs a binding.
 */
package com.pelnonix.netspeed.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.kodein.di.Kodein
import org.kodein.di.TT
import org.kodein.di.direct

class KodeinViewModelFactory(
    val kodein: Kodein
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return kodein.direct.Instance(TT(modelClass))
    }

}
