/*
 * Captures ViewModelProvider.Factory as a Kodein TypeReference, used by SpeedViewModelInitializer.
 */
package com.pelnonix.netspeed.ui.main

import androidx.lifecycle.ViewModelProvider

import org.kodein.di.TypeReference

internal class SpeedViewModelFactoryTypeRef : TypeReference<ViewModelProvider.Factory>()
