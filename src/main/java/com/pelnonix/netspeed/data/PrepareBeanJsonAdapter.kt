/*
 * Converts a PrepareBean to and from a JSON object with Moshi. Reading keeps each of the five
 * known string values in a local and skips unknown keys. Once the object ends, it passes them
 * straight to the constructor, because every field is required and none has a default. Writing
 * rejects a null bean and emits the five keys in a fixed order with one shared string adapter.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON数据适配器类，适配预测速实体
 */
class PrepareBeanJsonAdapter(moshi: Moshi) : JsonAdapter<PrepareBean>() {
    /**
     * Indexes 0 to 4 match the when branches in fromJson, and any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("serverid", "downloadurl", "uploadurl",
        "pingurl", "pingip")

    /**
     * A single non-null String adapter is reused for all five fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "serverid")

    /**
     * The capacity 33 is the exact length of "GeneratedJsonAdapter(PrepareBean)": 21 + 11 + 1
     * characters.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("PrepareBean").append(')')
    }

    override fun fromJson(reader: JsonReader): PrepareBean {
        var serverid: String? = null
        var downloadurl: String? = null
        var uploadurl: String? = null
        var pingurl: String? = null
        var pingip: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    serverid = stringAdapter.fromJson(reader)
                    // An explicit JSON null fails at once and names the field in the error.
                    if (serverid == null) {
                        throw Util.unexpectedNull("serverid", "serverid", reader)
                    }
                }
                1 -> {
                    downloadurl = stringAdapter.fromJson(reader)
                    if (downloadurl == null) {
                        throw Util.unexpectedNull("downloadurl", "downloadurl", reader)
                    }
                }
                2 -> {
                    uploadurl = stringAdapter.fromJson(reader)
                    if (uploadurl == null) {
                        throw Util.unexpectedNull("uploadurl", "uploadurl", reader)
                    }
                }
                3 -> {
                    pingurl = stringAdapter.fromJson(reader)
                    if (pingurl == null) {
                        throw Util.unexpectedNull("pingurl", "pingurl", reader)
                    }
                }
                4 -> {
                    pingip = stringAdapter.fromJson(reader)
                    if (pingip == null) {
                        throw Util.unexpectedNull("pingip", "pingip", reader)
                    }
                }
            }
        }
        // Missing keys are checked only after the whole object has been consumed. The first absent
        // field in constructor order is the one reported.
        reader.endObject()
        return PrepareBean(
            serverid = serverid ?: throw Util.missingProperty("serverid", "serverid",
                reader),
            downloadurl = downloadurl ?: throw Util.missingProperty("downloadurl", "downloadurl",
                reader),
            uploadurl = uploadurl ?: throw Util.missingProperty("uploadurl", "uploadurl",
                reader),
            pingurl = pingurl ?: throw Util.missingProperty("pingurl", "pingurl", reader),
            pingip = pingip ?: throw Util.missingProperty("pingip", "pingip", reader)
        )
    }

    /**
     * Null values are refused here; wrapping the adapter with Moshi's nullSafe() is the way to
     * allow them.
     */
    override fun toJson(writer: JsonWriter, value: PrepareBean?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                "values.")
        }
        writer.beginObject()
        writer.name("serverid")
        stringAdapter.toJson(writer, value.serverid)
        writer.name("downloadurl")
        stringAdapter.toJson(writer, value.downloadurl)
        writer.name("uploadurl")
        stringAdapter.toJson(writer, value.uploadurl)
        writer.name("pingurl")
        stringAdapter.toJson(writer, value.pingurl)
        writer.name("pingip")
        stringAdapter.toJson(writer, value.pingip)
        writer.endObject()
    }
}
