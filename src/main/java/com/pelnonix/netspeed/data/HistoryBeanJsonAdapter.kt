/*
 * Converts a JSON object into a HistoryBean and back, with all seven fields carried as strings.
 * fromJson walks the object's keys, matches each against the options table, and reads the value
 * with one shared string adapter. After the object is closed it builds the bean, and fails if any
 * field was absent. toJson writes the same seven keys in a fixed order. Nulls are rejected on both
 * sides: a null field value throws while reading, and a null bean throws while writing.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HistoryBeanJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HistoryBean>() {
    /**
     * This order fixes the index that selectName returns, so the when branches in fromJson must
     * keep it: "id" is 0 and "time" is 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "ping", "jitter",
            "download", "upload", "time")

    /**
     * One adapter serves all seven fields because each is a non-null String.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    /**
     * The capacity of 33 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 11 for
     * the class name and 1 for ')'.
     */
    override fun toString(): String = StringBuilder(33).append("GeneratedJsonAdapter(").append("HistoryBean").append(')').toString()

    override fun fromJson(reader: JsonReader): HistoryBean {
        // Each local stays null until its key is seen, and a repeated key overwrites the earlier
        // value, so the last one wins.
        var id: String? = null
        var type: String? = null
        var ping: String? = null
        var jitter: String? = null
        var download: String? = null
        var upload: String? = null
        var time: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options, and that key's value is skipped
            // whole.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null result, such as from a JSON null, throws at once here rather than
                    // waiting for the missing-field check after endObject.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                            reader)
                }
                2 -> {
                    ping = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ping", "ping",
                            reader)
                }
                3 -> {
                    jitter = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jitter",
                            "jitter", reader)
                }
                4 -> {
                    download = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("download",
                            "download", reader)
                }
                5 -> {
                    upload = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("upload",
                            "upload", reader)
                }
                6 -> {
                    time = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
                            reader)
                }
            }
        }
        reader.endObject()
        // Any field still null here never appeared in the object, so missingProperty throws. For
        // example, an object with only "id" and "type" fails on "ping", the first absent field in
        // argument order.
        return HistoryBean(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                ping = ping ?: throw Util.missingProperty("ping", "ping", reader),
                jitter = jitter ?: throw Util.missingProperty("jitter", "jitter", reader),
                download = download ?: throw Util.missingProperty("download", "download", reader),
                upload = upload ?: throw Util.missingProperty("upload", "upload", reader),
                time = time ?: throw Util.missingProperty("time", "time", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: HistoryBean?) {
        // A null bean cannot be written directly and must go through a nullSafe() wrapper.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("ping")
        stringAdapter.toJson(writer, value.ping)
        writer.name("jitter")
        stringAdapter.toJson(writer, value.jitter)
        writer.name("download")
        stringAdapter.toJson(writer, value.download)
        writer.name("upload")
        stringAdapter.toJson(writer, value.upload)
        writer.name("time")
        stringAdapter.toJson(writer, value.time)
        writer.endObject()
    }
}
