/*
 * Keeps one lazily built Retrofit service for third-party calls behind a process-wide instance
 * created under double-checked locking. getAccessToken passes its query map straight to that
 * service and returns the parsed token.
 */
package com.quavozo.logoDesign.app.network.request

import com.quavozo.logoDesign.app.data.WeiXinToken
import com.quavozo.logoDesign.app.network.api.ThirdService
import com.priretro.mvvm.utils.RetrofitClient

class ThirdNetWork {
    private val mService: ThirdService by lazy {
        RetrofitClient.instance.create(
            ThirdService::class.java
        )
    }

    //获取微信 access_token
    suspend fun getAccessToken(map: Map<String, String>): WeiXinToken {
        return mService.getAccessToken(map)
    }



    companion object {
        val instance: ThirdNetWork
            get() = netWork ?: synchronized(this) {
                netWork ?: ThirdNetWork().also { netWork = it }
            }

        @Volatile
        private var netWork: ThirdNetWork? = null
    }


}
