/*
 * Parses UserBean through the app's Moshi instance taken from Kodein and checks how it treats
 * nulls. jia and sn may be null or absent, and an unknown key such as extra is skipped. A required
 * field that is missing, or present but null, throws JsonDataException, and the message names that
 * field.
 */
package com.pelnonix.netspeed.data

import com.pelnonix.netspeed.TestSupport
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserBeanJsonAdapterTest {

    @Test
    fun aRequiredFieldMissingOrNullThrowsWhileJiaAndSnMayBeNull() {
        val adapter = TestSupport.app.kodein.direct.instance<Moshi>().adapter(UserBean::class.java)
        // Holds every required field. Each failure case below removes or nulls exactly one of
        // them.
        val fields = """"uid":"1","token":"t","ip":"127.0.0.1","isp":"L","address":"A","speedUnit":"Mbps","wifiStatus":"0""""
        val bean = adapter.fromJson("""{"jia":null,$fields,"extra":{"x":1}}""")!!
        assertNull(bean.jia)
        assertNull(bean.sn)
        assertEquals("t", bean.token)

        // The token entry is removed together with its trailing comma, so the JSON stays valid.
        // The exception therefore comes from the missing field, not from a syntax error.
        val missing = assertThrows(JsonDataException::class.java) {
            adapter.fromJson("{" + fields.replace(""""token":"t",""", "") + "}")
        }
        assertTrue(missing.message, missing.message!!.contains("token"))
        val nulled = assertThrows(JsonDataException::class.java) {
            adapter.fromJson("{" + fields.replace(""""ip":"127.0.0.1"""", """"ip":null""") + "}")
        }
        assertTrue(nulled.message, nulled.message!!.contains("ip"))
    }
}
