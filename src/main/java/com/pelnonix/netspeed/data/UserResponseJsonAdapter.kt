/*
 * Converts between JSON objects and UserResponse values with Moshi, and delegates the nested data
 * object to whatever UserBean adapter the Moshi instance supplies. fromJson records in a bit mask
 * which optional keys were present. It passes that mask to the class's defaults-aware constructor,
 * which is found by reflection once and then cached. As a result, absent keys take their declared
 * defaults, while keys that are present with null stay null. toJson writes all four keys in a
 * fixed order.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UserResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "msg", "time", "data")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
        "code")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "msg")

    private val nullableUserBeanAdapter: JsonAdapter<UserBean?> =
        moshi.adapter<UserBean?>(UserBean::class.java, emptySet(), "data")

    /**
     * Looked up on the first parse and reused afterwards; Volatile makes a stored constructor
     * visible to other threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<UserResponse>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("UserResponse").append(')') }

    override fun fromJson(reader: JsonReader): UserResponse {
        var code: Int? = null
        var msg: String? = null
        var time: String? = null
        var data: UserBean? = null
        // All bits set means every parameter takes its default, and each optional key that is read
        // clears its own bit: bit 1 for msg, 2 for time and 3 for data. Bit 0 belongs to code,
        // which has no default and is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // code is non-null primitive
                    code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                            reader)
                }
                1 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    // Clearing the bit even when the value read is null keeps an explicit null
                    // instead of the default; for example, if only msg is present, mask0 ends as
                    // -3.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    time = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    data = nullableUserBeanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor marked with
        // DefaultConstructorMarker
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?: UserResponse::class.java.getDeclaredConstructor(Int::class.java,
                String::class.java, String::class.java, UserBean::class.java, Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // code is checked here, after the whole object has been read; the trailing null fills the
        // marker parameter that the defaults constructor signature requires.
        return localConstructor.newInstance(
            /* code = */ code ?: throw Util.missingProperty("code", "code", reader),
            /* msg = */ msg,
            /* time = */ time,
            /* data = */ data,
            /* mask0 = */ mask0,
            /* constructorMarker = */ null
        )
    }

    /**
     * A null msg, time or data is handed to the writer as a null value rather than omitted here.
     */
    override fun toJson(writer: JsonWriter, value: UserResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value.msg)
        writer.name("time")
        nullableStringAdapter.toJson(writer, value.time)
        writer.name("data")
        nullableUserBeanAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
