/*
 * Keeps one WeChat API handle per instance: getInstance creates it lazily under a lock,
 * registerWinXin replaces and registers it, and login and pay both send through getInstance.
 */
package com.quavozo.logoDesign.app.utils.pay

import android.content.Context
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeiXinUtils(val context: Context) {
    @Volatile
    var weiapi: IWXAPI? = null

    fun getInstance(): IWXAPI {
        // Double-checked locking: the volatile field is read without the lock, then read again
        // inside it, so two threads cannot both create a handle.
        var api = weiapi
        if (api == null) {
            synchronized(this) {
                api = weiapi
                if (api == null) {
                    api = WXAPIFactory
                        .createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
                }
                weiapi = api
            }
        }
        return api!!
    }

    //注册到微信
    fun registerWinXin() {
        // Always builds a fresh handle, overwriting any handle getInstance made, so later login
        // and pay calls use the registered one.
        weiapi= WXAPIFactory
            .createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
        if (weiapi != null) {
            weiapi?.registerApp("YOUR_WECHAT_APP_ID")
        }
    }

    //微信登录
    fun weiXinLogin() {

        val api = getInstance()

        //判断是否安装了微信客户端
        if (!api.isWXAppInstalled) {
            ToastUtils.showShort("您还未安装微信客户端")
            return
        }

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = ""
        api.sendReq(req) //SendAuth发送消息
    }

    fun wxPay(payReq: PayReq) {
        getInstance().sendReq(payReq)
    }
}
