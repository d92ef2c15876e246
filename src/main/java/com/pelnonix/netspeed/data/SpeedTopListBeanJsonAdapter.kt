/*
 * Converts JSON objects to and from SpeedTopListBean with Moshi. fromJson matches each key against
 * the options table and hands its value to the list adapter or the shared nullable string adapter,
 * then builds the bean from what it found. toJson writes all five keys in a fixed order, nulls
 * included, through the same two adapters. No key is required, so a missing or null key leaves
 * that property null.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class SpeedTopListBeanJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SpeedTopListBean>() {
  /**
   * selectName returns a key's index in this table, so the order must match the when branches in
   * fromJson: 0 is list and 4 is speed_unit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("list", "p", "size", "total_page",
      "speed_unit")

  private val nullableListOfSpeedTopBeanAdapter: JsonAdapter<List<SpeedTopBean>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SpeedTopBean::class.java),
      emptySet(), "list")

  /**
   * One nullable string adapter serves p, size, total_page and speed_unit; the "p" argument only
   * names the field in Moshi's messages.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "p")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SpeedTopListBean").append(')') }

  override fun fromJson(reader: JsonReader): SpeedTopListBean {
    var list: List<SpeedTopBean>? = null
    var p: String? = null
    var size: String? = null
    var total_page: String? = null
    var speed_unit: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> list = nullableListOfSpeedTopBeanAdapter.fromJson(reader)
        1 -> p = nullableStringAdapter.fromJson(reader)
        2 -> size = nullableStringAdapter.fromJson(reader)
        3 -> total_page = nullableStringAdapter.fromJson(reader)
        4 -> speed_unit = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader on the next key, so an unknown
          // entry such as "extra":[1,2] is dropped whole.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SpeedTopListBean(
        list = list,
        p = p,
        size = size,
        total_page = total_page,
        speed_unit = speed_unit
    )
  }

  override fun toJson(writer: JsonWriter, value: SpeedTopListBean?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    nullableListOfSpeedTopBeanAdapter.toJson(writer, value.list)
    writer.name("p")
    nullableStringAdapter.toJson(writer, value.p)
    writer.name("size")
    nullableStringAdapter.toJson(writer, value.size)
    writer.name("total_page")
    nullableStringAdapter.toJson(writer, value.total_page)
    writer.name("speed_unit")
    nullableStringAdapter.toJson(writer, value.speed_unit)
    writer.endObject()
  }
}
