/*
 * Persists the app's settings and identifiers in one private SharedPreferences file. Each property
 * getter reads its key with a fallback default, and each setter writes one key through the
 * core-ktx edit block, which applies asynchronously by default. Nothing is cached in the class, so
 * every read goes back to the store. The review check combines two stored strings, the speed unit
 * is kept as an int id and mapped back to a SpeedUnit, and toString wraps the token in
 * Base64-encoded JSON.
 */
package com.pelnonix.netspeed.service

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.core.content.edit
import com.pelnonix.netspeed.core.constant.SpeedUnit
import com.pelnonix.netspeed.core.extension.getApplicationMetaValue

class SharedPrefService(val app: Application) {

    /**
     * All keys below share this one file, opened in private mode so that only this app can read
     * it.
     */
    private val sp: SharedPreferences = app.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "SharedPrefService"

        private const val SP_PREFIX = "com.pelnonix.netspeed.SHARED_PREF"
        private const val SHARED_PREF = "${SP_PREFIX}_release"
        private const val USER = "$SP_PREFIX.USER"
        private const val USER_ID = "$SP_PREFIX.USER_ID"
        private const val DEVICE_ID = "$SP_PREFIX.DEVICE_ID"
        private const val USER_TOKEN = "$SP_PREFIX.USER_TOKEN"
        private const val USER_SERVER_ID = "$SP_PREFIX.USER_SERVER_ID"
        private const val APP_PRIVACY = "$SP_PREFIX.APP_PRIVACY"
        private const val IS_SKIP_PERMISSION = "$SP_PREFIX.IS_SKIP_PERMISSION"
        private const val SPEED_UNIT_ID = "$SP_PREFIX.SPEED_UNIT_ID"
        private const val IS_REVIEW = "$SP_PREFIX.IS_REVIEW"
        private const val SN_KEY = "$SP_PREFIX.SN_KEY"
        const val REVIEW_KEY = "s09dbz8AMS"
    }

    val version = 1
    val versionName = "1.0.0"

    /**
     * This is looked up on each access through the meta-data helper, with the second argument
     * passed as its default.
     */
    val channel: String
        get() = app.applicationContext.getApplicationMetaValue("UMENG_CHANNEL", "baidu")

    var privacyApp: Boolean
        get() = sp.getBoolean(APP_PRIVACY, false)
        set(value) {
            sp.edit { putBoolean(APP_PRIVACY, value) }
        }

    var deviceId: String
        get() = sp.getString(DEVICE_ID, "") ?: ""
        set(value) {
            sp.edit { putString(DEVICE_ID, value) }
        }
    /**
     * Defaults to "1", so a fresh install counts as in review until another value is stored.
     */
    var isReview: String
        get() = sp.getString(IS_REVIEW, "1") ?: "1"
        set(value) {
            sp.edit { putString(IS_REVIEW, value) }
        }

    /**
     * Defaults to "0", which is not REVIEW_KEY, so isInReview stays true until the key is saved.
     */
    var snKey: String
        get() = sp.getString(SN_KEY, "0") ?: "0"
        set(value) {
            sp.edit { putString(SN_KEY, value) }
        }

    var isSkipPermission: Boolean
        get() = sp.getBoolean(IS_SKIP_PERMISSION, false)
        set(value) {
            sp.edit { putBoolean(IS_SKIP_PERMISSION, value) }
        }

    /**
     * Falls back to deviceId when no user id was saved, and gives an empty string if deviceId is
     * also unset.
     */
    var userId: String
        get() = sp.getString(USER_ID, deviceId) ?: deviceId
        set(value) {
            sp.edit { putString(USER_ID, value) }
        }

    var token: String
        get() = sp.getString(USER_TOKEN, "") ?: ""
        set(value) {
            sp.edit { putString(USER_TOKEN, value) }
        }
    var serverId: String
        get() = sp.getString(USER_SERVER_ID, "") ?: ""
        set(value) {
            sp.edit { putString(USER_SERVER_ID, value) }
        }

    // In review unless the flag is cleared and the matching key has been stored
    fun isInReview(): Boolean {
        // Example: isReview "0" with snKey equal to REVIEW_KEY gives false, while isReview "0"
        // with snKey "0" still gives true.
        return isReview == "1" || snKey != REVIEW_KEY
    }

    fun getSpeedUnit(): SpeedUnit {
        val speedId = getSpeedUnitId()
        // An unset id yields MBPS through the default in getSpeedUnitId, while a stored id
        // matching none of the three units maps to MB.
        return when (speedId) {
            SpeedUnit.SPEED_UNIT_MBPS.id -> SpeedUnit.SPEED_UNIT_MBPS
            SpeedUnit.SPEED_UNIT_MB.id -> SpeedUnit.SPEED_UNIT_MB
            SpeedUnit.SPEED_UNIT_KB.id -> SpeedUnit.SPEED_UNIT_KB
            else -> SpeedUnit.SPEED_UNIT_MB
        }
    }

    fun getSpeedUnitId(): Int {
        return sp.getInt(SPEED_UNIT_ID, SpeedUnit.SPEED_UNIT_MBPS.id)
    }

    fun setSpeedUnitId(unitId: Int) {
        sp.edit { putInt(SPEED_UNIT_ID, unitId) }
    }

    /**
     * Example: an empty token encodes the UTF-8 bytes of {"identifier":"mvvm","token":""}, and
     * NO_WRAP keeps the Base64 output on a single line.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("{\"identifier\":\"mvvm\",")
        sb.append("\"token\":\"$token\"}")
        val bt = sb.toString().toByteArray()
        return Base64.encodeToString(bt, Base64.NO_WRAP)
    }
}
