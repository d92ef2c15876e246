/*
 * Wraps a payload of type T with a status code, message and time; all four may be null.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BaseResponse<T>(val code: Int?,
                           val msg: String? = null,
                           val time: String? = null,
                           val data: T? = null)
