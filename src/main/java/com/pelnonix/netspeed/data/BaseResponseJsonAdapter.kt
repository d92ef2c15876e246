/*
 * Reads and writes BaseResponse<T> as a JSON object with the keys code, msg, time and data,
 * handing each value to an adapter obtained from Moshi. fromJson collects the fields it finds into
 * locals and records in a bit mask which defaulted fields appeared. It then calls the Kotlin
 * default-arguments constructor, found by reflection and cached, so absent fields take their
 * declared defaults. toJson writes all four keys in a fixed order.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class BaseResponseJsonAdapter<T> : JsonAdapter<BaseResponse<T>>{

    private val options: JsonReader.Options
    private val nullableIntAdapter: JsonAdapter<Int?>
    private val nullableStringAdapter: JsonAdapter<String?>
    /**
     * Adapter for the payload, built from the single type argument, so T's concrete type decides
     * how data is parsed.
     */
    private val nullableTNullableAnyAdapter: JsonAdapter<T?>
    @Volatile
    private var constructorRef: Constructor<BaseResponse<T>>? = null

    constructor(moshi: Moshi, types: Array<Type>) : super() {
        // Exactly one type argument is required, matching T; for BaseResponse<List<HistoryBean>>,
        // types holds just List<HistoryBean>.
        if (types.size == 1) {
            this.options = JsonReader.Options.of("code", "msg", "time", "data")
            this.nullableIntAdapter =
                moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "code")
            this.nullableStringAdapter =
                moshi.adapter<String?>(String::class.java, emptySet(), "msg")
            this.nullableTNullableAnyAdapter =
                moshi.adapter<T?>(types[0], emptySet(), "data")
        } else {
            throw IllegalArgumentException("TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received " + types.size)
        }
    }

    override fun toString(): String {
        return StringBuilder(34).append("GeneratedJsonAdapter(").append("BaseResponse").append(')')
            .toString()
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): BaseResponse<T>? {
        var code: Int? = null
        var msg: String? = null
        var time: String? = null
        var data: T? = null
        // Bit mask of the defaulted parameters that were read; cleared bits mark present values
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name not listed; a
            // repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // code has no default value, so its mask bit is never cleared; a missing code
                    // stays null.
                    code = nullableIntAdapter.fromJson(reader)
                }

                1 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1; a body with only msg and data ends with mask -11 (bits 1 and 3
                    // cleared), so time alone takes its default.
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    time = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    data = nullableTNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }

            }
        }
        reader.endObject()
        // The constructor is looked up once and kept in the volatile field; concurrent first calls
        // may each look it up and store the same constructor.
        var constructor: Constructor<BaseResponse<T>>? = this.constructorRef
        if (constructor == null) {
            // This is the synthetic constructor with the mask and marker appended; T erases to
            // Any, so the data parameter is declared as Any.
            constructor = BaseResponse::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                Any::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ) as Constructor<BaseResponse<T>>
            constructorRef = constructor
        }
        // The marker argument is passed as null; only the mask decides which parameters fall back
        // to defaults.
        return constructor.newInstance(code, msg, time, data, mask0, null)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: BaseResponse<T>?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        nullableIntAdapter.toJson(writer, value.code)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value.msg)
        writer.name("time")
        nullableStringAdapter.toJson(writer, value.time)
        writer.name("data")
        // Null fields are still named here; whether null values appear in the output depends on
        // the writer's null-serialization setting.
        nullableTNullableAnyAdapter.toJson(writer, value.data)
        writer.endObject()
    }

}
