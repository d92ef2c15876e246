/*
 * Holds the speed test's observable state and sends results, history, ranking and two further POST
 * requests to the server through LoadApiWithCatch. Each suspend method forwards to one API call
 * and returns its nullable bean unchanged; only saveSpeed adds data of its own, the token kept in
 * SharedPrefService.
 */
package com.pelnonix.netspeed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnonix.netspeed.core.constant.WhetherSpeedStart
import com.pelnonix.netspeed.data.HistoryListBean
import com.pelnonix.netspeed.data.SignalexBean
import com.pelnonix.netspeed.data.SpeedSaveBean
import com.pelnonix.netspeed.data.SpeedTopListBean
import com.pelnonix.netspeed.data.SpeedUpBean
import com.pelnonix.netspeed.data.dao.RepoBeanDao
import com.pelnonix.netspeed.service.SharedPrefService
import com.pelnonix.netspeed.web.LoadApiWithCatch

class SpeedViewModel (private val repoDao: RepoBeanDao, private val api: LoadApiWithCatch, private val sp: SharedPrefService) : ViewModel() {

    companion object

    private val TAG = javaClass.simpleName

    /**
     * Starts at WhetherSpeedStart.TYPE_SPEED_DEFAULT; this field and the four below are changed
     * only by callers, as nothing in this class sets them.
     */
    val whetherStartSpeed = MutableLiveData(WhetherSpeedStart.TYPE_SPEED_DEFAULT)
    var isSkipWithSpeeding = false
    var lastPing = MutableLiveData("")
    var lastSpeed = MutableLiveData(0f)
    var lastJitter = MutableLiveData("")



    //保存网络数据
    suspend fun saveSpeed(
        type: String,
        download: String,
        upload: String,
        ping: String,
        delay: String,
        serverId: String
    ): SpeedSaveBean? {
        // The delay argument is sent under the key jitter, and the token is read from preferences
        // at call time, so it must already be stored, as UserViewModel.loadUserIndex does.
        val params = HashMap<String, String>()
        params["token"] = sp.token
        params["type"] = type
        params["download"] = download
        params["upload"] = upload
        params["ping"] = ping
        params["jitter"] = delay
        params["serverid"] = serverId
        return api.saveSpeed(params)
    }

    //历史上传测速数据
    suspend fun getHistorySpeedList(page: String): HistoryListBean? {
        return api.getHistorySpeedList(page)
    }

    //全球排行
    suspend fun getSpeedTopList(page: String): SpeedTopListBean? {
        return api.getSpeedTopList(page)
    }

    suspend fun postSpeedUp(): SpeedUpBean? {
        return api.postSpeedUp()
    }

    suspend fun postSignalex(): SignalexBean? {
        return api.postSignalex()
    }

}
