/*
 * Holds one page of history entries plus paging values, with every field nullable.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HistoryListBean(
        val list: List<HistoryBean>?,
        val p: String?,
        val size: String?,
        val total_page: String?,
        val speed_unit: String?
)
