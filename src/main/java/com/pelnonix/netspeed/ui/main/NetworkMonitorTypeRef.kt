/*
 * Captures NetworkMonitor as a Kodein TypeReference for type-based instance lookup.
 */
package com.pelnonix.netspeed.ui.main

import com.pelnonix.netspeed.service.NetworkMonitor

import org.kodein.di.TypeReference

internal class NetworkMonitorTypeRef : TypeReference<NetworkMonitor>()
