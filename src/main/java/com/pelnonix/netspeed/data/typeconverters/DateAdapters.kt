/*
 * Maps Calendar to and from epoch-millisecond longs, and reading builds the Calendar in the
 * default time zone.
 */
package com.pelnonix.netspeed.data.typeconverters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Calendar

class DateAdapters {

    @ToJson
    fun calendarToDateStamp(calendar: Calendar): Long {
        return calendar.timeInMillis
    }

    @FromJson
    fun dateStampToCalendar(value: Long): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = value
        return calendar
    }
}
