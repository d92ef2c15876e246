/*
 * Holds an owner record whose id is required and whose other fields default to null when not
 * given.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OwnerBean(
        val id: Int,
        val name: String? = null,
        val avatar_url: String? = null,
        val url: String? = null,
        val html_url: String? = null
)
