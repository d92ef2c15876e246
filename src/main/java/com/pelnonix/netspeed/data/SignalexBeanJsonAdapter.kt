/*
 * Converts SignalexBean to and from a JSON object with the required string keys composite and
 * strength, using one shared String adapter for both. fromJson reads into nullable locals and
 * skips other keys. Only after the closing brace does it check that both keys were present, and
 * then it builds the object. toJson writes both keys in order.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SignalexBeanJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SignalexBean>() {
    // 指定需要解析的 key
    private val options: JsonReader.Options =
        JsonReader.Options.of("composite", "strength")
    /**
     * One String adapter, looked up once, serves both keys.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "composite")

    override fun toString(): String {
        return buildString(34) {
            append("GeneratedJsonAdapter(").append("SignalexBean").append(')')
        }
    }

    // 反序列化核心方法
    override fun fromJson(reader: JsonReader): SignalexBean {
        // Null here means the key has not been read yet; a later duplicate key overwrites the
        // earlier value.
        var composite: String? = null
        var strength: String? = null
    // 约定json 串已“{”开始
        reader.beginObject()
        while (reader.hasNext()) {
        // 这个方法的作用 key在指定的key中，则 例如在{[composite,strength]} 返回其索引值。如在['{'strength':'X9』}']，则results返回1
        // key 没有注解时，默认是javabean类的属性名
            when (reader.selectName(options)) {
            // 所有不需要解析的key都-1
                -1 -> {
                    reader.skipName()
                //    跳过该 key 的值
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here with unexpectedNull, while a key that never
                    // appears fails later with missingProperty.
                    composite = stringAdapter.fromJson(reader)?: throw Util.unexpectedNull("composite",
                    "composite", reader)
                }
                1 -> {
                    strength = stringAdapter.fromJson(reader)?: throw Util.unexpectedNull("strength",
                        "strength", reader)
                }
            }
        }
        reader.endObject()
        return SignalexBean(
            composite
            = composite?: throw Util.missingProperty("composite", "composite", reader),
            strength = strength?: throw Util.missingProperty("strength", "strength", reader)
        )
    }

    // 序列化方法
    override fun toJson(writer: JsonWriter, value: SignalexBean?) {
        // Rejects a null value; to write null, the adapter must be wrapped with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
    // 首初json 以“{”为开头
        writer.beginObject()
        writer.name("composite")
        stringAdapter.toJson(writer, value.composite)
        writer.name("strength")
        stringAdapter.toJson(writer, value.strength)
    // 尾初json 以“}”为结束
        writer.endObject()
    }
}
