/*
 * Round-trips a Calendar through the app's Moshi. A bare millisecond number reads into a Calendar
 * with exactly that time, and writing the Calendar back gives the same number, so the millisecond
 * part survives.
 */
package com.pelnonix.netspeed.data.typeconverters

import com.pelnonix.netspeed.TestSupport
import com.squareup.moshi.Moshi
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateAdaptersTest {

    @Test
    fun aCalendarTravelsAsItsMillisecondStamp() {
        val adapter = TestSupport.app.kodein.direct.instance<Moshi>().adapter(Calendar::class.java)
        val calendar = adapter.fromJson("1700000000123")!!
        assertEquals(1_700_000_000_123L, calendar.timeInMillis)
        assertEquals("1700000000123", adapter.toJson(calendar))
    }
}
