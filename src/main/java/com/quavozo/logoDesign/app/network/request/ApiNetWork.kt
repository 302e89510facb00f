/*
 * A single shared entry point to ApiService. It wraps a Retrofit proxy that is built lazily, and
 * each suspend method passes its arguments straight through. Each one returns the server's
 * BaseResult unchanged, with no mapping or error handling. Callers reach it through instance,
 * which creates the object once.
 */
package com.quavozo.logoDesign.app.network.request

import com.quavozo.logoDesign.app.data.BaseResult
import com.quavozo.logoDesign.app.data.FindOrderData
import com.quavozo.logoDesign.app.data.UserData
import com.quavozo.logoDesign.app.data.UserInfoData
import com.quavozo.logoDesign.app.data.VerifyCodeData
import com.quavozo.logoDesign.app.network.api.ApiService
import com.priretro.mvvm.utils.RetrofitClient

class ApiNetWork {
    /**
     * Kotlin's default lazy is synchronized, so the proxy is created once even when the first
     * calls arrive at the same time.
     */
    private val mService: ApiService by lazy {
        RetrofitClient.instance.create(
            ApiService::class.java
        )
    }


    //登录
    suspend fun login(map: Map<String, String>): BaseResult<UserData> {
        return mService.login(map)
    }


    //获取验证码
    suspend fun sendVerifyCode(type: String, phone: String): BaseResult<VerifyCodeData> {
        return mService.sendVerifyCode(type, phone)
    }

    //查询订单状态
    suspend fun queryOrderByOrderID(id: String, token: String): BaseResult<FindOrderData> {
        return mService.queryOrderByOrderID(id, token)
    }

    //获取用户信息
    suspend fun queryUserInfo(token: String): BaseResult<UserInfoData> {
        return mService.queryUserInfo(token)
    }


    companion object {
        val instance: ApiNetWork
            get() = netWork ?: synchronized(this) {
                netWork ?: ApiNetWork().also { netWork = it }
            }

        @Volatile
        private var netWork: ApiNetWork? = null
    }


}
