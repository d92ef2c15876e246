/*
 * Converts SpeedTopBean to and from a JSON object through Moshi, with all seven properties
 * required and non-null. fromJson reads names in any order and stores each value in a local slot
 * chosen by its index in options. It builds the bean only after the object closes. toJson writes
 * the seven names in a fixed order, and both directions use one shared String adapter.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SpeedTopBeanJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SpeedTopBean>() {
    /**
     * Positions 0 to 6 here are the branch numbers in fromJson, so both lists must stay in the
     * same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "no", "city",
            "isp", "download", "upload", "time")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Capacity 34 is 21 characters of prefix, 12 of the class name and one closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("SpeedTopBean").append(')') }

    override fun fromJson(reader: JsonReader): SpeedTopBean {
        var id: String? = null
        var no: String? = null
        var city: String? = null
        var isp: String? = null
        var download: String? = null
        var upload: String? = null
        var time: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unmatched name gives -1 and is skipped along with its value. A JSON null for any
            // known name throws at once, and a repeated name keeps its last value.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("id", "id", reader)
                1 -> no = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("no", "no", reader)
                2 -> city = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("city", "city", reader)
                3 -> isp = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isp", "isp", reader)
                4 -> download = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("download", "download", reader)
                5 -> upload = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("upload", "upload", reader)
                6 -> time = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("time", "time", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A name never seen leaves its slot null, so, for example, an object lacking "time" fails
        // here after the whole object has been read.
        return SpeedTopBean(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                no = no ?: throw Util.missingProperty("no", "no", reader),
                city = city ?: throw Util.missingProperty("city", "city", reader),
                isp = isp ?: throw Util.missingProperty("isp", "isp", reader),
                download = download ?: throw Util.missingProperty("download", "download", reader),
                upload = upload ?: throw Util.missingProperty("upload", "upload", reader),
                time = time ?: throw Util.missingProperty("time", "time", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SpeedTopBean?) {
        // A null bean is rejected; callers that want null output must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("no")
        stringAdapter.toJson(writer, value_.no)
        writer.name("city")
        stringAdapter.toJson(writer, value_.city)
        writer.name("isp")
        stringAdapter.toJson(writer, value_.isp)
        writer.name("download")
        stringAdapter.toJson(writer, value_.download)
        writer.name("upload")
        stringAdapter.toJson(writer, value_.upload)
        writer.name("time")
        stringAdapter.toJson(writer, value_.time)
        writer.endObject()
    }
}
