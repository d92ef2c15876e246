/*
 * Reply envelope: required numeric code, with msg, time and data defaulting to null.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserResponse(
    val code: Int,
    val msg: String? = null,
    val time: String? = null,
    val data: UserBean? = null
)
