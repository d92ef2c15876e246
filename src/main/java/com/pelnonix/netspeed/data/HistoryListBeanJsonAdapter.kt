/*
 * Converts a JSON object into a HistoryListBean and back. Every field is optional: reading leaves
 * a field null, with no error, when its key is absent or holds null, and unknown keys are skipped.
 * The list field goes through an adapter for List<HistoryBean>, which depends on the HistoryBean
 * adapter that the Moshi instance supplies. One nullable string adapter serves the four paging
 * fields. Writing emits all five keys in a fixed order, even when their values are null.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class HistoryListBeanJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HistoryListBean>() {
    /**
     * This index order must match the when branches in fromJson: "list" is 0 and "speed_unit" is
     * 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("list", "p", "size",
            "total_page", "speed_unit")

    /**
     * Types.newParameterizedType builds the List<HistoryBean> type, so Moshi returns an adapter
     * that also decodes each element.
     */
    private val nullableListOfHistoryBeanAdapter: JsonAdapter<List<HistoryBean>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, HistoryBean::class.java),
            emptySet(), "list")

    /**
     * Shared by p, size, total_page and speed_unit.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "p")

    /**
     * 37 is 21 for "GeneratedJsonAdapter(", plus 15 for the class name, plus 1 for ')'.
     */
    override fun toString(): String = StringBuilder(37).append("GeneratedJsonAdapter(").append("HistoryListBean").append(')').toString()

    override fun fromJson(reader: JsonReader): HistoryListBean {
        var list: List<HistoryBean>? = null
        var p: String? = null
        var size: String? = null
        var total_page: String? = null
        var speed_unit: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // Unlike HistoryBeanJsonAdapter, there is no null check here, so a JSON null
                // simply stores null.
                0 -> list = nullableListOfHistoryBeanAdapter.fromJson(reader)
                1 -> p = nullableStringAdapter.fromJson(reader)
                2 -> size = nullableStringAdapter.fromJson(reader)
                3 -> total_page = nullableStringAdapter.fromJson(reader)
                4 -> speed_unit = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // There is no missing-property check, so absent keys stay null.
        return HistoryListBean(
                list = list,
                p = p,
                size = size,
                total_page = total_page,
                speed_unit = speed_unit
        )
    }

    override fun toJson(writer: JsonWriter, value: HistoryListBean?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null fields are handed to the adapters rather than skipped, so every key is written.
        writer.name("list")
        nullableListOfHistoryBeanAdapter.toJson(writer, value.list)
        writer.name("p")
        nullableStringAdapter.toJson(writer, value.p)
        writer.name("size")
        nullableStringAdapter.toJson(writer, value.size)
        writer.name("total_page")
        nullableStringAdapter.toJson(writer, value.total_page)
        writer.name("speed_unit")
        nullableStringAdapter.toJson(writer, value.speed_unit)
        writer.endObject()
    }
}
