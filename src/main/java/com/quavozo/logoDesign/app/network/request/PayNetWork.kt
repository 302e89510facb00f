/*
 * A single shared wrapper over AliWXPayService for Alipay and WeChat orders. Both methods post the
 * caller's map to buy_vip. The WeChat path also sends the stored token, taken from the service's
 * default header argument.
 */
package com.quavozo.logoDesign.app.network.request

import com.quavozo.logoDesign.app.data.BaseResult
import com.quavozo.logoDesign.app.data.OrderAliData
import com.quavozo.logoDesign.app.data.OrderWXData
import com.quavozo.logoDesign.app.network.api.AliWXPayService
import com.priretro.mvvm.utils.RetrofitClient

class PayNetWork {
    private val mService: AliWXPayService by lazy {
        RetrofitClient.instance.create(
            AliWXPayService::class.java
        )
    }


    //支付宝支付
    suspend fun aliPay(map: Map<String, String>): BaseResult<OrderAliData> {
        return mService.buyVIPByALI(map)
    }

    //微信支付
    suspend fun wxPay(map: Map<String, String>): BaseResult<OrderWXData> {
        // No token is passed here, so AliWXPayService reads it from SharedPreferences at call
        // time.
        return mService.buyVIPByWX(map)
    }




    companion object {
        val instance: PayNetWork
            get() = netWork ?: synchronized(this) {
                netWork ?: PayNetWork().also { netWork = it }
            }

        @Volatile
        private var netWork: PayNetWork? = null
    }


}
