/*
 * Converts an OwnerBean to and from a JSON object with Moshi. Reading stores each known key's
 * value in a local and clears a bit in a mask for every optional field it sees. It then builds the
 * bean through a cached reflective constructor that takes the mask, so fields absent from the JSON
 * keep their Kotlin defaults. Writing emits all five keys in a fixed order.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JSON数据适配器类，适配OwnerBean实体
 */
class OwnerBeanJsonAdapter(moshi: Moshi) : JsonAdapter<OwnerBean>() {
    /**
     * selectName returns this key's index in the list, or -1 for any other key, so the order here
     * must match the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "avatar_url", "url", "html_url")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<OwnerBean>? = null

    /**
     * The capacity 31 is the exact length of the result: 21 + 9 + 1 characters.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("OwnerBean").append(')')
    }

    override fun fromJson(reader: JsonReader): OwnerBean {
        var id: Int? = null
        var name: String? = null
        var avatar_url: String? = null
        var url: String? = null
        var html_url: String? = null
        // All bits start set, and a set bit tells the defaults constructor to use that parameter's
        // default. Example: JSON with only id and url gives -1 and ~8 = 0xFFFFFFF7, so name,
        // avatar_url and html_url fall back to their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader)
                    // An explicit JSON null for id fails here, while a missing id fails only after
                    // the whole object has been read.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, so an explicit null
                    // replaces the default.
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    avatar_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    html_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // The reflective lookup runs once per adapter and is then cached in the volatile field.
        // The trailing Int and marker parameters select the defaults-aware constructor.
        val localConstructor = this.constructorRef
            ?: OwnerBean::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        return localConstructor.newInstance(id ?: throw
                Util.missingProperty("id", "id", reader), name, avatar_url, url, html_url,
                mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: OwnerBean?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                "values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("avatar_url")
        nullableStringAdapter.toJson(writer, value.avatar_url)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("html_url")
        nullableStringAdapter.toJson(writer, value.html_url)
        writer.endObject()
    }
}
