package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

/**
 * 测速前IP和服务器信息
 */
@JsonClass(generateAdapter = true)
data class PrepareBean(
    val serverid: String,  //服务器id
    val downloadurl: String,
    val uploadurl: String,
    val pingurl: String,
    val pingip: String //ip
)
