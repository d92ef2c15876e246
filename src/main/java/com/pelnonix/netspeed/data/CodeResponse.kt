/*
 * Carries a nullable status code and an optional message defaulting to null.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CodeResponse(val code: Int?,
                   val msg: String? = null)
