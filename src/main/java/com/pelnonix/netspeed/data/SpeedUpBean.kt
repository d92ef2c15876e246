/*
 * Moshi maps these four non-null strings through a generated adapter.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SpeedUpBean(
    val composite: String,
    val download: String,
    val video: String,
    val game: String
)
