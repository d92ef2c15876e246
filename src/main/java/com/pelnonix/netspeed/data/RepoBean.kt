/*
 * Describes one repository record that Moshi parses from JSON and Room stores as a row.
 */
package com.pelnonix.netspeed.data

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Rows are keyed by repoId, owner fields become owner_-prefixed columns, and the JSON key private
 * fills privateX.
 */
@Entity(tableName = "repobean")
@JsonClass(generateAdapter = true)
data class RepoBean(
        @PrimaryKey @ColumnInfo(name = "repoId") val id: Int,
        val name: String? = null,
        @Json(name = "private") val privateX: Boolean? = null,
        @Embedded(prefix = "owner_") val owner: OwnerBean? = null,
        val html_url: String? = null,
        val description: String? = null
) {
    /**
     * A null name prints as the text null.
     */
    override fun toString(): String = name ?: "null"
}
