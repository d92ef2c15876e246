/*
 * Reads and writes SpeedUpBean JSON with Moshi and requires all four fields to be present and
 * non-null. fromJson stores each matched key in a local and throws at once if its value is JSON
 * null. Once the object ends, it throws for any key it never saw, and it skips unknown keys.
 * toJson writes the four keys in a fixed order.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SpeedUpBeanJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SpeedUpBean>() {
  /**
   * selectName indexes 0 to 3 map to composite, download, video and game in the when branches of
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("composite", "download", "video",
      "game")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "composite")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("SpeedUpBean").append(')') }

  override fun fromJson(reader: JsonReader): SpeedUpBean {
    var composite: String? = null
    var download: String? = null
    var video: String? = null
    var game: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null fails here with the key's name, so {"composite":null} raises an error before
        // any later key is read.
        0 -> composite = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("composite",
            "composite", reader)
        1 -> download = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("download",
            "download", reader)
        2 -> video = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("video", "video",
            reader)
        3 -> game = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("game", "game",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key leaves its local null, and construction fails on the first missing property in
    // this order; {"composite":"1","download":"2","video":"3"} fails on game.
    return SpeedUpBean(
        composite = composite ?: throw Util.missingProperty("composite", "composite", reader),
        download = download ?: throw Util.missingProperty("download", "download", reader),
        video = video ?: throw Util.missingProperty("video", "video", reader),
        game = game ?: throw Util.missingProperty("game", "game", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SpeedUpBean?) {
    // Writing null is left to a nullSafe() wrapper; this adapter handles only a bean that is
    // present.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("composite")
    stringAdapter.toJson(writer, value.composite)
    writer.name("download")
    stringAdapter.toJson(writer, value.download)
    writer.name("video")
    stringAdapter.toJson(writer, value.video)
    writer.name("game")
    stringAdapter.toJson(writer, value.game)
    writer.endObject()
  }
}
