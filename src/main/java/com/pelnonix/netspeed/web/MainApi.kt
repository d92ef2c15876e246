/*
 * Declares a Retrofit GET on api/user/index whose reply decodes as a RepoBean list.
 */
package com.pelnonix.netspeed.web

import com.pelnonix.netspeed.data.RepoBean
import retrofit2.http.GET
import retrofit2.http.Query

interface MainApi {
    @GET("api/user/index")
    suspend fun getRepos(
        @Query("deviceid") user: String
    ) : List<RepoBean>
}
