/*
 * Converts CodeResponse to and from a JSON object with code and msg keys, using Moshi's nullable
 * Int and String adapters. Parsing follows the same steps as the generic response adapter: unknown
 * keys are skipped, a mask notes whether msg was read, and a cached reflective default-arguments
 * constructor builds the result.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class CodeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CodeResponse>() {

    /**
     * Index order here matches the when branches in fromJson: 0 is code, 1 is msg.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "msg")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(
        Int::class.javaObjectType,
        emptySet(),
        "code"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "msg"
    )
    @Volatile
    private var constructorRef: Constructor<CodeResponse>? = null
    override fun toString(): String {
        return StringBuilder(34).append("GeneratedJsonAdapter(").append("CodeResponse").append(')')
            .toString()
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): CodeResponse {
        var code: Int? = null
        var msg: String? = null
        // Bit mask of the defaulted parameters that were read; cleared bits mark present values
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A missing code leaves null; code has no default, so the mask is untouched.
                    code = nullableIntAdapter.fromJson(reader)
                }

                1 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1; with msg present the mask is -3, with it absent it stays -1
                    // and msg takes its null default.
                    mask0 = mask0 and 0xFFFFFFFDL.toInt()
                }
            }
        }
        reader.endObject()
        var constructor = constructorRef
        if (constructor == null) {
            // The signature is both fields, then the Int mask and the default-constructor marker,
            // which newInstance passes as null.
            constructor = CodeResponse::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = constructor
        }
        return constructor.newInstance(code, msg, mask0, null)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: CodeResponse?) {
        // A null value is rejected rather than written as JSON null; wrapping with nullSafe()
        // handles that case.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        nullableIntAdapter.toJson(writer, value.code)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value.msg)
        writer.endObject()
    }
}
