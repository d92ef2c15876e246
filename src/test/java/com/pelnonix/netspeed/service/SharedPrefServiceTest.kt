/*
 * Checks three SharedPrefService rules. isInReview turns false only when isReview is "0" and snKey
 * equals REVIEW_KEY. The speed unit reads as Mbps when unset and as MB for an unknown stored id.
 * toString gives the identity header as one-line Base64 of a JSON object that carries the token.
 */
package com.pelnonix.netspeed.service

import android.util.Base64
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.core.constant.SpeedUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPrefServiceTest {

    @Test
    fun reviewIsOffOnlyWithTheFlagClearedAndTheMatchingKey() {
        val sp = TestSupport.sp
        assertTrue(sp.isInReview()) // fresh install: "1" and "0"
        sp.snKey = SharedPrefService.REVIEW_KEY
        assertTrue(sp.isInReview()) // key alone is not enough
        sp.isReview = "0"
        assertFalse(sp.isInReview())
        sp.snKey = "0"
        assertTrue(sp.isInReview()) // flag cleared, wrong key
    }

    @Test
    fun unsetUnitReadsMbpsAndAnUnknownStoredIdFallsBackToMb() {
        val sp = TestSupport.sp
        assertEquals(SpeedUnit.SPEED_UNIT_MBPS, sp.getSpeedUnit())
        sp.setSpeedUnitId(SpeedUnit.SPEED_UNIT_KB.id)
        assertEquals(SpeedUnit.SPEED_UNIT_KB, sp.getSpeedUnit())
        // 7 matches no unit id, so the read falls back to MB rather than to the Mbps default.
        sp.setSpeedUnitId(7)
        assertEquals(SpeedUnit.SPEED_UNIT_MB, sp.getSpeedUnit())
    }

    @Test
    fun toStringIsTheIdentityHeaderBase64JsonOnOneLine() {
        val sp = TestSupport.sp
        sp.token = "abc123"
        val identity = sp.toString()
        // The encoded value must contain no line break anywhere, the end included, because it is
        // used as a single-line value.
        assertFalse(identity.contains('\n'))
        assertEquals("{\"identifier\":\"mvvm\",\"token\":\"abc123\"}", String(Base64.decode(identity, Base64.DEFAULT)))
    }
}
