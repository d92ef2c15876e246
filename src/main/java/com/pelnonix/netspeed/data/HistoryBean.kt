/*
 * Holds one history record as seven required, non-null string fields, including the measured ping,
 * jitter, download and upload values.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HistoryBean(val id: String,
                       val type: String,
                       val ping: String,
                       val jitter: String,
                       val download: String,
                       val upload: String,
                       val time: String)
