/*
 * Holds a nullable list of SpeedTopBean rows plus four nullable strings, with a Moshi-generated
 * adapter.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SpeedTopListBean(
    val list: List<SpeedTopBean>?,
    val p: String?,
    val size: String?,
    val total_page: String?,
    val speed_unit: String?,
)
