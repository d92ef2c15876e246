/*
 * Holds eight string fields for Moshi codegen; the first five are non-null, while game, video and
 * wifiSignal accept null.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SpeedSaveBean(
    val id: String,
    val level: String,
    val bandwidth: String,
    val winrate: String,
    val province: String,
    // nullable 类型
    val game: String?,
    val video: String?,
    val wifiSignal: String?,
)
