/*
 * Reads ten mixed JSON values from one array through the app's non-null boolean adapter. Only the
 * string TRUE in any case, JSON true and the number 1 read as true. Writing gives "1" for true and
 * "0" for false.
 */
package com.pelnonix.netspeed.data.typeconverters

import com.pelnonix.netspeed.TestSupport
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner

/** Through the app's Moshi (Kodein), which uses BooleanAdapters for (non-null) booleans. */
@RunWith(RobolectricTestRunner::class)
class BooleanAdaptersTest {

    @Test
    fun trueOnlyForTrueStringsJsonTrueAndOneAndEachValueIsConsumed() {
        // The primitive boolean class is requested so that the non-null adapter is the one used.
        val adapter = TestSupport.app.kodein.direct.instance<Moshi>().adapter(Boolean::class.javaPrimitiveType!!)
        val reader = JsonReader.of(Buffer().writeUtf8("""["TRUE", true, 1, "yes", false, 0, 2, null, {"a":1}, "true"]"""))
        reader.beginArray()
        // All ten reads must be followed by a successful endArray. That shows each call consumed
        // its whole value, including the null and the nested object.
        val read = List(10) { adapter.fromJson(reader) }
        reader.endArray()
        assertEquals(listOf(true, true, true, false, false, false, false, false, false, true), read)
        assertEquals("1", adapter.toJson(true))
        assertEquals("0", adapter.toJson(false))
    }
}
