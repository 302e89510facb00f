/*
 * Wraps the WeChat open SDK for login and in-app payment. getInstance creates an IWXAPI lazily,
 * using double-checked locking on the volatile weiapi field. registerWinXin always replaces that
 * field with a new API that is also registered with the app id. weiXinLogin sends a user-info auth
 * request, and stops with a toast when WeChat is not installed. wxPay suspends while the server
 * creates a prepaid order, posts the order number on EventBus, then hands a PayReq to WeChat.
 */
package com.quavozo.logoDesign.app.utils

import android.content.Context
import com.blankj.utilcode.util.ToastUtils
import com.quavozo.logoDesign.app.network.request.PayNetWork
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

class WeiXinUtils(val context: Context) {

    /**
     * Volatile so that the unsynchronized null check in getInstance sees a value written by
     * another thread.
     */
    @Volatile
    var weiapi: IWXAPI? = null

    fun getInstance(): IWXAPI? {
        if (weiapi == null) {
            synchronized(this) {
                if (weiapi == null) {
                    weiapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
                }
            }
        }
        return weiapi
    }

    fun registerWinXin() {


        weiapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false).apply {
            registerApp("YOUR_WECHAT_APP_ID")
        }

    }

    /**
     * 微信登录
     */
    fun weiXinLogin() {
        val itWei = getInstance()
        // When getInstance returns null, the install check is skipped and the safe call below
        // sends nothing.
        if (itWei != null) {
            if (!itWei.isWXAppInstalled) {
                ToastUtils.showShort("您还未安装微信客户端")
                return
            }
        }
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = ""
        }
        itWei?.sendReq(req)
    }


    suspend fun wxPay(order: MyJavaScriptInterface.H5PayOrderData) {
        val map = HashMap<String, String>().apply {
            put("vip_type", order.vipType.toString())
            put("pay_type", "1")
            put("reduction", order.reduction)
            put("issue_order", order.issue_order)
            put("discount_type", order.disType)
            put("device_type", "1")
            put("app_pay", "1")
            put("token", SharedPreferencesUtil().getValue("token", "").toString())
        }
        // This suspends until the server replies; an exception from the call reaches the caller
        // because nothing here catches it.
        val data = PayNetWork.instance.wxPay(map)

        if (data.isSuccess()) {
            val payUrl = data.data.pay_url
            val req = PayReq().apply {
                appId = payUrl.appid
                partnerId = payUrl.partnerid
                prepayId = payUrl.prepayid
                packageValue = payUrl.packageValue
                timeStamp = payUrl.timestamp
                sign = payUrl.sign
                nonceStr = payUrl.noncestr
            }
            // Posted before sendReq, so subscribers get the order number (a null one becomes an
            // empty string) and the discount type before WeChat is launched.
            EventBus.getDefault().post(WebviewActivity.StartPayData("1", data.data.order_no ?: "", false, order.disType ?: "", ""))
            // Sends through a newly created WeiXinUtils, whose getInstance builds its own IWXAPI
            // instead of reusing this object's weiapi.
            WeiXinUtils(context).getInstance()?.sendReq(req)
        } else {
            ToastUtils.showShort(data.message)
        }
    }
}
