/*
 * Lets Moshi read a Boolean sent as a string, a boolean or a number, and always writes it back as
 * 1 or 0.
 */
package com.pelnonix.netspeed.data.typeconverters

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson
import java.util.Locale

class BooleanAdapters {

    @FromJson
    fun fromJson(reader: JsonReader): Boolean {
        return when (reader.peek()) {
            JsonReader.Token.STRING -> {
                // The match ignores case, so "TRUE" gives true, while any other string, such as
                // "yes", gives false.
                reader.nextString().toLowerCase(Locale.getDefault()) == "true"
            }
            JsonReader.Token.BOOLEAN -> {
                reader.nextBoolean()
            }
            JsonReader.Token.NUMBER -> {
                // Only exactly 1 is true, so 2 gives false; a non-integer such as 1.5 makes
                // nextInt throw.
                reader.nextInt() == 1
            }
            else -> {
                // Consumed, so the reader moves on to the next value.
                reader.skipValue()
                false
            }
        }
    }

    /**
     * A value read from the string "true" is written back out as 1.
     */
    @ToJson
    fun toJson(b: Boolean): Int = if (b) {
        1
    } else {
        0
    }
}
