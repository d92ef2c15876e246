/*
 * Reads and writes RepoBean as a JSON object with the keys id, name, private, owner, html_url and
 * description, passing each value to an adapter obtained once from the Moshi instance. fromJson
 * collects values into locals and keeps a bit mask of which optional values appeared. It then
 * builds the object through a reflective constructor that is looked up on first use and cached.
 * toJson writes all six keys in a fixed order.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RepoBeanJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RepoBean>() {
    /**
     * selectName returns the index of a key in this list, so this order must match the when
     * branches in fromJson: 0 is id and 5 is description.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "name", "private", "owner",
        "html_url", "description"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType.kotlin.javaObjectType,
            emptySet(), "privateX")

    private val nullableOwnerBeanAdapter: JsonAdapter<OwnerBean?> =
        moshi.adapter(OwnerBean::class.java,
            emptySet(), "owner")

    /**
     * The constructor is cached after the first lookup; it is volatile so other threads see it
     * once set, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RepoBean>? = null

    override fun toString(): String {
        return buildString(30) {
            append("GeneratedJsonAdapter(").append("RepoBean").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): RepoBean {
        var id: Int? = null
        var name: String? = null
        var privateX: Boolean? = null
        var owner: OwnerBean? = null
        var htmlUrl: String? = null
        var description: String? = null
        // mask 中被清零的位表示对应参数已从 JSON 读取，其余位的参数使用默认值
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside options are skipped together with their values, and a repeated
                    // known key overwrites the earlier value.
                    reader.skipName()
                    reader.skipValue()
                }

                // id clears no mask bit because it has no default; a JSON null fails here at once,
                // while an absent id fails only after the object ends.
                0 -> {
                    id = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                }

                1 -> {
                // 获取值的值，存到name中
                    name = nullableStringAdapter.fromJson(reader)
                //    在“name”的position，获得值解析值后，把该位修改掉
                    mask = mask and 0xfffffffdL.toInt()
                }

                2 -> {
                    privateX = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xfffffffbL.toInt()
                }

                3 -> {
                    owner = nullableOwnerBeanAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7L.toInt()
                }

                4 -> {
                    htmlUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffefL.toInt()
                }

                5 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdfL.toInt()
                }
            }
        }
        reader.endObject()
        // This is the synthetic constructor Kotlin generates for default arguments: it takes the
        // six values, then the mask and a marker, and uses the declared default for each parameter
        // whose bit is still set. For example, JSON with only id and name leaves the mask at
        // 0xFFFFFFFD, so bits 2 to 5 stay set and privateX, owner, htmlUrl and description get
        // their defaults.
        val localConstructor: Constructor<RepoBean> = this.constructorRef ?:
            RepoBean::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, String::class.java,
                Boolean::class.javaObjectType, OwnerBean::class.java,
                String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // 利用反射
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            name, privateX, owner, htmlUrl,
            description, mask, null
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: RepoBean?
    ) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)

        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)

        writer.name("private")
        nullableBooleanAdapter.toJson(writer, value.privateX)

        writer.name("owner")
        nullableOwnerBeanAdapter.toJson(writer, value.owner)

        writer.name("html_url")
        nullableStringAdapter.toJson(writer, value.html_url)

        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)

        writer.endObject()
    }

}
