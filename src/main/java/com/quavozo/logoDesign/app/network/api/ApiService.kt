/*
 * Retrofit interface for the login, send_code, find_order and me endpoints. Each one is a POST
 * that sends its parameters as query strings. Each is a suspend function returning a BaseResult
 * around a typed payload. ApiNetWork builds the proxy and forwards its calls here.
 */
package com.quavozo.logoDesign.app.network.api

import com.quavozo.logoDesign.app.data.BaseResult
import com.quavozo.logoDesign.app.data.FindOrderData
import com.quavozo.logoDesign.app.data.UserData
import com.quavozo.logoDesign.app.data.UserInfoData
import com.quavozo.logoDesign.app.data.VerifyCodeData
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 *  ApiService
 */
interface ApiService {

    @POST("login")
    suspend fun login(
        @QueryMap map: Map<String, String>
    ): BaseResult<UserData>


    @POST("send_code")
    suspend fun sendVerifyCode(
        @Query("type") code: String, //	string	true	验证码类型， [login： 登录， pay ：支付]
        @Query("phone_num") phone_num: String //	string	true	用户手机号
    ): BaseResult<VerifyCodeData>


    /**
     * Because token defaults to empty, find_order can be sent with no user token value.
     */
    @POST("find_order")
    suspend fun queryOrderByOrderID(
        @Query("order_no") order_no: String, //	string	true	订单号
        @Query("token") token:String="" //	string		用户令牌
    ): BaseResult<FindOrderData>

    @POST("me")
    suspend fun queryUserInfo(
        @Query("token") token:String //	string		用户令牌
    ): BaseResult<UserInfoData>

}
