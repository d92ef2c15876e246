package com.pelnonix.netspeed.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RepoBean(
        val id: Int,
        val name: String? = null,
        @Json(name = "private") val privateX: Boolean? = null,
        val owner: OwnerBean? = null,
        val html_url: String? = null,
        val description: String? = null
) {
    /**
     * A null name gives the text "null", never a null reference.
     */
    override fun toString(): String = name ?: "null"
}
