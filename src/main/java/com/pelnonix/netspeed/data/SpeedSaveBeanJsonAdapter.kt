/*
 * Converts SpeedSaveBean to and from a JSON object through Moshi. fromJson reads the object's
 * names in any order, stores each value in a local slot chosen by the name's index in options, and
 * builds the bean only after the object closes. toJson writes the eight names back in a fixed
 * order. Both directions share the two String adapters fetched from the Moshi instance at
 * construction. id, level, bandwidth, winrate and province must be present and non-null, while
 * game, video and wifiSignal may be null or absent.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SpeedSaveBeanJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SpeedSaveBean>() {
    /**
     * Each name's position here is its branch number in fromJson's when, so any reordering must be
     * matched there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "level",
            "bandwidth", "winrate", "province", "game", "video", "wifiSignal")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * This is the same String lookup as above, but typed nullable, so a JSON null read through it
     * is kept as null instead of raising an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "game")

    /**
     * Capacity 35 is the exact result length: 21 characters of prefix, 13 of the class name and
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("SpeedSaveBean").append(')') }

    override fun fromJson(reader: JsonReader): SpeedSaveBean {
        var id: String? = null
        var level: String? = null
        var bandwidth: String? = null
        var winrate: String? = null
        var province: String? = null
        var game: String? = null
        var video: String? = null
        var wifiSignal: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for a name not in options without consuming it. A repeated key
            // overwrites the earlier value, and an explicit null for a required field fails at
            // once, e.g. {"id":null} throws here.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("id", "id", reader)
                1 -> level = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("level", "level", reader)
                2 -> bandwidth = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("bandwidth", "bandwidth", reader)
                3 -> winrate = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("winrate", "winrate", reader)
                4 -> province = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("province", "province", reader)
                5 -> game = nullableStringAdapter.fromJson(reader)
                6 -> video = nullableStringAdapter.fromJson(reader)
                7 -> wifiSignal = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any required slot still null was never present, so construction fails; the three
        // optional slots simply stay null.
        return SpeedSaveBean(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                level = level ?: throw Util.missingProperty("level", "level", reader),
                bandwidth = bandwidth ?: throw Util.missingProperty("bandwidth", "bandwidth",
                        reader),
                winrate = winrate ?: throw Util.missingProperty("winrate", "winrate", reader),
                province = province ?: throw Util.missingProperty("province", "province", reader),
                game = game,
                video = video,
                wifiSignal = wifiSignal
        )
    }

    override fun toJson(writer: JsonWriter, value_: SpeedSaveBean?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("level")
        stringAdapter.toJson(writer, value_.level)
        writer.name("bandwidth")
        stringAdapter.toJson(writer, value_.bandwidth)
        writer.name("winrate")
        stringAdapter.toJson(writer, value_.winrate)
        writer.name("province")
        stringAdapter.toJson(writer, value_.province)
        // Nullable values go through the nullable adapter; whether a null is actually written
        // depends on the writer's serializeNulls setting.
        writer.name("game")
        nullableStringAdapter.toJson(writer, value_.game)
        writer.name("video")
        nullableStringAdapter.toJson(writer, value_.video)
        writer.name("wifiSignal")
        nullableStringAdapter.toJson(writer, value_.wifiSignal)
        writer.endObject()
    }
}
