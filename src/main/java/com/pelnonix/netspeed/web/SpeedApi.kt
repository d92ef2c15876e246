/*
 * Declares the Retrofit speed endpoints as suspend calls. Each JSON reply is wrapped in a
 * BaseResponse that carries a code and a typed payload.
 */
package com.pelnonix.netspeed.web

import com.pelnonix.netspeed.data.BaseResponse
import com.pelnonix.netspeed.data.HistoryListBean
import com.pelnonix.netspeed.data.SignalexBean
import com.pelnonix.netspeed.data.SpeedSaveBean
import com.pelnonix.netspeed.data.SpeedTopListBean
import com.pelnonix.netspeed.data.SpeedUpBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface SpeedApi {

    /**
     * With a leading slash, Retrofit resolves the path from the host root and ignores any path in
     * the base URL.
     */
    @PUT("/api/speed/save")
    suspend fun saveSpeed(@Body body: Map<String, String>): BaseResponse<SpeedSaveBean>

    /**
     * Both list calls send the page as query parameter p, for example ?p=2.
     */
    @GET("/api/speed/list")
    suspend fun getHistorySpeedList(@Query("p") page: String): BaseResponse<HistoryListBean>

    @GET("/api/speed/top")
    suspend fun getSpeedTopList(@Query("p") page: String): BaseResponse<SpeedTopListBean>

    @POST("/api/speed/speedup")
    suspend fun postSpeedUp(): BaseResponse<SpeedUpBean>

    @POST("/api/speed/signalex")
    suspend fun postSignalex(): BaseResponse<SignalexBean>
}
