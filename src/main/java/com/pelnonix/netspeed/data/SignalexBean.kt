/*
 * Holds two required string fields, composite and strength, for Moshi.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SignalexBean(
    val composite: String,
    val strength: String,
)
