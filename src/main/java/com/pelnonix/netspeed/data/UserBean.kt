/*
 * Nine string properties, with jia and sn nullable and the rest required, that Moshi maps through
 * a generated adapter.
 */
package com.pelnonix.netspeed.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserBean(
    val jia: String?,
    val sn: String?,
    val uid: String,
    val token: String,
    val ip: String,
    val isp: String,
    val address: String,
    val speedUnit: String,
    val wifiStatus: String,
) {
    /**
     * Replaces the data-class format with name:value pairs, so a null jia prints as jia:null.
     */
    override fun toString(): String {
        return "jia:$jia, sn:$sn, uid:$uid, token:$token, ip:$ip, isp:$isp, address:$address, speedUnit:$speedUnit, wifiStatus:$wifiStatus"
    }
}
