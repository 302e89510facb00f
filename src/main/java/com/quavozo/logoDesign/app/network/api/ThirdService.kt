/*
 * Single GET to WeChat's OAuth2 access_token endpoint; the reply decodes straight into WeiXinToken
 * rather than BaseResult.
 */
package com.quavozo.logoDesign.app.network.api

import com.quavozo.logoDesign.app.data.WeiXinToken
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 *  ThirdService
 */
interface ThirdService {


    /**
     * The absolute URL overrides the Retrofit base URL; grant_type is fixed here, and the map adds
     * the remaining query pairs.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code")
    suspend fun getAccessToken(
        @QueryMap map: Map<String, String>
    ): WeiXinToken
}
