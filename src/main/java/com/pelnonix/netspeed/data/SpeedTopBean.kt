/*
 * Holds one row of seven string fields, with Moshi told to generate its JSON adapter.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SpeedTopBean(
    val id: String,
    val no: String,
    val city: String,
    val isp: String,
    val download: String,
    val upload: String,
    val time: String,
)
