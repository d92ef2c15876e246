/*
 * Turns calls on the Retrofit services SpeedApi and UserApi into plain results that never throw,
 * except on cancellation. Each suspend method makes one request, returns the reply's payload when
 * its code is 1, and otherwise returns null. saveUser is the exception, returning a Boolean. Every
 * caught exception goes through tryCatchException. The methods share no mutable state, so they can
 * be called in any order.
 */
package com.pelnonix.netspeed.web

import android.content.Context
import com.pelnonix.netspeed.data.HistoryListBean
import com.pelnonix.netspeed.data.PrepareBean
import com.pelnonix.netspeed.data.SignalexBean
import com.pelnonix.netspeed.data.SpeedSaveBean
import com.pelnonix.netspeed.data.SpeedTopListBean
import com.pelnonix.netspeed.data.SpeedUpBean
import com.pelnonix.netspeed.data.UserBean
import com.pelnonix.netspeed.service.SharedPrefService
import com.pelnonix.netspeed.util.Logger
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

//我放大招了，api请求错误统一接住处理
class LoadApiWithCatch(
    private val context: Context,
    private val speedApi: SpeedApi,
    private val userApi: UserApi,
    private val sp: SharedPrefService
) {
    /**
     * The class is final, so this always resolves to "LoadApiWithCatch"; every log line uses it as
     * its tag.
     */
    private val TAG: String = this::class.java.simpleName

    /**
     * Success means the reply's code equals 1. Any other code, or any thrown exception but a
     * cancellation, gives false here and null in the methods below, so a caller cannot tell a
     * server refusal from a network failure.
     */
    suspend fun saveUser(parameters: Map<String, String>): Boolean {
        try {
            Logger. d(TAG, "saveUser：${parameters.toString()}")
            // Only the code is read; any payload the reply carries is dropped.
            val code = userApi.saveUser(parameters).code
            if (code == 1) {
                return true
            }
        } catch (e: Exception) {
            // Only Exception subclasses are caught here; an Error thrown during the call still
            // reaches the caller.
            tryCatchException(e)
        }
        // Reached both when the code is not 1 and after an exception has been handled.
        return false
    }

    suspend fun saveSpeed(parameters: Map<String, String>): SpeedSaveBean? {
        try {
            Logger. d(TAG, "saveSpeed：${parameters.toString()}")
            val response = speedApi.saveSpeed(parameters)
            // For example, a reply with code 0 skips this branch and ends at the null return
            // below.
            if (response.code == 1) {
                return response.data
            }
        } catch (e: Exception) {
            tryCatchException(e)
        }
        return null
    }

    suspend fun getHistorySpeedList(page: String): HistoryListBean? {
        try {
            Logger. d(TAG, "getHistorySpeedList：${page}")
            // The page string is sent unchanged as query parameter p.
            val response = speedApi.getHistorySpeedList(page)
            if (response.code == 1) {
                return response.data
            }
        } catch (e: Exception) {
            tryCatchException(e)
        }
        return null
    }


    suspend fun getSpeedTopList(page: String): SpeedTopListBean? {
        try {
            Logger. d(TAG, "getSpeedTopList：${page}")
            val response = speedApi.getSpeedTopList(page)
            if (response.code == 1) {
                return response.data
            }
        } catch (e: Exception) {
            tryCatchException(e)
        }
        return null
    }

    suspend fun getUserIndex(deviceId: String): UserBean? {
        try {
            // The logged value comes from sp.deviceId, while the request below sends the deviceId
            // argument.
            Logger. d(TAG, "getUserIndex：${sp.deviceId.toString()}")
            val response = userApi.getUserIndex(deviceId)
            if (response.code == 1) {
                return response.data
            }
        } catch (e: Exception) {
            tryCatchException(e)
        }
        return null
    }

    suspend fun getSpeedPrepare(): PrepareBean? {
        try {
            // There is no log line here because the endpoint takes no arguments.
            val response = userApi.getSpeedPrepare()
            if (response.code == 1) {
                return response.data
            }
        } catch (e: Exception) {
            tryCatchException(e)
        }
        return null
    }

    suspend fun postSpeedUp(): SpeedUpBean? {
        try {
            // Same pattern as getSpeedPrepare: a payload only for code 1, otherwise null.
            val response = speedApi.postSpeedUp()
            if (response.code == 1) {
                return response.data
            }
        } catch (e: Exception) {
            tryCatchException(e)
        }
        return null
    }

    suspend fun postSignalex(): SignalexBean? {
        try {
            val response = speedApi.postSignalex()
            if (response.code == 1) {
                return response.data
            }
        } catch (e: Exception) {
            tryCatchException(e)
        }
        return null
    }

    /**
     * A cancellation is rethrown, so the cancelled caller stops; any other exception has its stack
     * trace printed and is not passed to the caller.
     */
    private fun tryCatchException(e: Exception) {
        // Rethrowing lets coroutine cancellation stop the calling scope instead of being treated
        // as a failed request that returns null.
        if (e is CancellationException) throw e
        if (e is UnknownHostException) {
        }
        // This is the only record of the failure; nothing is written through Logger.
        e.printStackTrace()
    }
}
