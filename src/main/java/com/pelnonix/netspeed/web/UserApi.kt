/*
 * Declares the Retrofit user endpoints: saving a user from a map sent as the body, fetching a user
 * by device id, and the speed prepare call.
 */
package com.pelnonix.netspeed.web

import com.pelnonix.netspeed.data.BaseResponse
import com.pelnonix.netspeed.data.CodeResponse
import com.pelnonix.netspeed.data.PrepareBean
import com.pelnonix.netspeed.data.UserResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserApi {
    /**
     * With no leading slash, these paths resolve under the base URL's own path.
     */
    @POST("api/user/save")
    suspend fun saveUser(@Body body: Map<String, String>): CodeResponse

    @GET("api/user/index")
    suspend fun getUserIndex(@Query("deviceid") id: String): UserResponse

    @GET("api/speed/prepare")
    suspend fun getSpeedPrepare(): BaseResponse<PrepareBean>
}
