/*
 * Retrofit interface with two typed forms of the same buy_vip POST endpoint: one decodes the reply
 * as OrderAliData, the other as OrderWXData and also sends an Authorization header. All request
 * fields go into the query string from the caller's map.
 */
package com.quavozo.logoDesign.app.network.api

import com.quavozo.logoDesign.app.data.BaseResult
import com.quavozo.logoDesign.app.data.OrderAliData
import com.quavozo.logoDesign.app.data.OrderWXData
import com.quavozo.logoDesign.app.utils.SharedPreferencesUtil
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface AliWXPayService {


    @POST("buy_vip")
    suspend fun buyVIPByALI(
        @QueryMap map: Map<String, String>
    ): BaseResult<OrderAliData>

    /**
     * The default token argument is evaluated on each call, so it sends whatever TokenInterceptor
     * last stored, or an empty header value when nothing is saved.
     */
    @POST("buy_vip")
    suspend fun buyVIPByWX(
        @QueryMap map: Map<String, String>,
        @Header("Authorization") token: String = SharedPreferencesUtil().getValue("token","").toString()
    ): BaseResult<OrderWXData>
}
