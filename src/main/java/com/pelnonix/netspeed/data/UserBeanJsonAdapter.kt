/*
 * Converts between JSON objects and UserBean values with Moshi. fromJson reads keys in any order
 * and matches each against a fixed name table. It hands each value to one of two shared string
 * adapters and builds the bean only after the whole object is consumed. toJson writes the same
 * nine keys back in a fixed order. jia and sn may be absent or null, while the other seven must
 * appear with non-null string values.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserBeanJsonAdapter(moshi: Moshi) : JsonAdapter<UserBean>() {
    /**
     * The index of each name here is what selectName returns below, so this order must match the
     * when branches; for example "token" yields 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("jia", "sn", "uid", "token",
        "ip", "isp", "address", "speedUnit", "wifiStatus")

    /**
     * Shared by jia and sn, and passes a JSON null through as a Kotlin null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "jia")

    /**
     * Shared by the seven required fields; a JSON null read through it comes back as null, and the
     * caller turns that into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "uid")

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("UserBean").append(')') }

    override fun fromJson(reader: JsonReader): UserBean {
        var jia: String? = null
        var sn: String? = null
        var uid: String? = null
        var token: String? = null
        var ip: String? = null
        var isp: String? = null
        var address: String? = null
        var speedUnit: String? = null
        var wifiStatus: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                0 -> jia = nullableStringAdapter.fromJson(reader)
                1 -> sn = nullableStringAdapter.fromJson(reader)
                // An explicit null for a required field fails at once, with the field name and
                // reader path; a key that never appears is caught later, when the bean is built.
                2 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
                            reader)
                3 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token",
                            "token", reader)
                4 -> ip = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ip", "ip",
                            reader)
                5 -> isp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isp", "isp",
                            reader)
                6 -> address = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("address",
                            "address", reader)
                7 -> speedUnit = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speedUnit",
                            "speedUnit", reader)
                8 -> wifiStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wifiStatus",
                            "wifiStatus", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the entire value, nested objects or arrays included, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked only after endObject, so a missing key is reported once the
        // full object has been read; jia and sn stay null when absent.
        return UserBean(
            jia = jia,
            sn = sn,
            uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
            token = token ?: throw Util.missingProperty("token", "token", reader),
            ip = ip ?: throw Util.missingProperty("ip", "ip", reader),
            isp = isp ?: throw Util.missingProperty("isp", "isp", reader),
            address = address ?: throw Util.missingProperty("address", "address", reader),
            speedUnit = speedUnit ?: throw Util.missingProperty("speedUnit", "speedUnit", reader),
            wifiStatus = wifiStatus ?: throw Util.missingProperty("wifiStatus", "wifiStatus",
                    reader)
        )
    }

    /**
     * Writes all nine keys on every call, in the same order that fromJson's name table uses.
     */
    override fun toJson(writer: JsonWriter, value: UserBean?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("jia")
        // A null jia or sn is handed to the writer as a null value rather than skipped here.
        nullableStringAdapter.toJson(writer, value.jia)
        writer.name("sn")
        nullableStringAdapter.toJson(writer, value.sn)
        writer.name("uid")
        stringAdapter.toJson(writer, value.uid)
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.name("ip")
        stringAdapter.toJson(writer, value.ip)
        writer.name("isp")
        stringAdapter.toJson(writer, value.isp)
        writer.name("address")
        stringAdapter.toJson(writer, value.address)
        writer.name("speedUnit")
        stringAdapter.toJson(writer, value.speedUnit)
        writer.name("wifiStatus")
        stringAdapter.toJson(writer, value.wifiStatus)
        writer.endObject()
    }
}
