/*
 * Fetches the user's account and network details, keeps them in SharedPrefService and LiveData,
 * and loads the test server's URLs. loadUserIndex is the entry call: it saves uid, review flag,
 * key and token, runs loadSpeedPrepare, then posts IP, ISP and address for observers.
 */
package com.pelnonix.netspeed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnonix.netspeed.core.constant.SpeedUnit
import com.pelnonix.netspeed.core.model.enums.AgreementStatus
import com.pelnonix.netspeed.data.dao.RepoBeanDao
import com.pelnonix.netspeed.service.SharedPrefService
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.web.LoadApiWithCatch

class UserViewModel (private val repoDao: RepoBeanDao, private val api: LoadApiWithCatch, private val sp: SharedPrefService) : ViewModel() {

    companion object {
        private const val TAG = "UserViewModel"
    }

    //是否同意启动协议，刚启动,还未显示
    val agreementStatusOpenApp = MutableLiveData<AgreementStatus>(AgreementStatus.Default)
    val netIp = MutableLiveData<String>()
    val netIsp = MutableLiveData<String>()
    val netAddress = MutableLiveData<String>()
    /**
     * Seeded once from the saved preference; saveUser does not update it.
     */
    val speedUnit = MutableLiveData<SpeedUnit>(sp.getSpeedUnit())
    /**
     * These four change only when loadSpeedPrepare gets a non-null reply; a failed request leaves
     * their earlier values.
     */
    var downLoadUrl = ""
    var upLoadUrl = ""
    var pingUrl = ""
    var pingIp = ""
    var isReview = ""

    //用户入口
    suspend fun loadUserIndex(): Boolean{
        val deviceId: String = sp.deviceId
        val userIndexBean = api.getUserIndex(deviceId)
        Logger.d(TAG, "getUserIndex：$userIndexBean")

        // A null reply stores nothing and returns true at once; otherwise the result is
        // sp.isInReview() read after the new flag is stored, with a missing jia saved as "1" and a
        // missing sn as "0".
        if (userIndexBean != null) {
            sp.userId = userIndexBean.uid
            sp.isReview = userIndexBean.jia ?: "1"
            sp.snKey = userIndexBean.sn ?: "0"
            sp.token = userIndexBean.token

            loadSpeedPrepare()

            // postValue lets these updates come from a background coroutine; observers receive
            // them on the main thread.
            netIp.postValue(userIndexBean.ip)
            netIsp.postValue(userIndexBean.isp)
            netAddress.postValue(userIndexBean.address)
        }else {
            return true
        }

        return sp.isInReview()
    }

    //准备测速
    suspend fun loadSpeedPrepare() {
        val prepareBean = api.getSpeedPrepare()
        if (prepareBean != null){
            sp.serverId = prepareBean.serverid
            downLoadUrl = prepareBean.downloadurl
            upLoadUrl = prepareBean.uploadurl
            pingUrl = prepareBean.pingurl
            pingIp = prepareBean.pingip
        }
    }

    //切换单位
    suspend fun saveUser(speedUnit: String): Boolean {
        val params = HashMap<String, String>()
        params["speedUnit"] = speedUnit
        params["wifiStatus"] = "1"
        return api.saveUser(params)
    }



}
