/*
 * Receives WeChat SDK callbacks for login and share, because handleIntent dispatches the incoming
 * intent to onReq or onResp. On a successful login, the returned auth code is sent with fixed
 * fields to the login endpoint in an IO coroutine. If that succeeds, the user is saved and a
 * stored jump_status value picks the next screen. Denied or cancelled responses show a toast
 * chosen by response type.
 */
package com.quavozo.logoDesign.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.quavozo.logoDesign.app.network.request.ApiNetWork
import com.quavozo.logoDesign.app.ui.main.MainActivity
import com.quavozo.logoDesign.app.ui.webview.PrivateWebviewActivity
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity
import com.quavozo.logoDesign.app.utils.SharedPreferencesUtil
import com.quavozo.logoDesign.app.utils.WeiXinUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private val TAG: String = "WXEntryActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If getInstance returns null, the intent is never handled and the activity stays open.
        WeiXinUtils(this).getInstance()?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent is handled directly without setIntent, so getIntent still returns the
        // first intent.
        WeiXinUtils(this).getInstance()?.handleIntent(intent, this)
    }

    /**
     * Any request coming from WeChat is only logged, and the screen closes.
     */
    override fun onReq(baseReq: BaseReq) {
        LogUtils.i("微信回调")
        finish()
    }

    override fun onResp(resp: BaseResp) {
        LogUtils.i(resp.errStr)
        LogUtils.i("错误码 : ${resp.errCode}")
        // Error codes other than denied, cancel and OK match no branch, so they show no toast and
        // do not finish the activity.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL -> {
                if (RETURN_MSG_TYPE_SHARE == resp.type) {
                    ToastUtils.showShort("分享失败")
                } else {
                    ToastUtils.showShort("登录失败")
                }
            }
            BaseResp.ErrCode.ERR_OK -> when (resp.type) {
                RETURN_MSG_TYPE_LOGIN -> {
                    // Type 1 is treated as the auth response, so this cast holds only for that
                    // type.
                    val code = (resp as SendAuth.Resp).code
                    // GlobalScope is not tied to this activity, so the request keeps running after
                    // finish.
                    GlobalScope.launch(Dispatchers.IO) {
                        // The WeChat auth code is sent as third_code next to fixed user_type, type
                        // and product_id values.
                        val map = hashMapOf<String, String>().apply {
                            put("user_type", "1")
                            put("type", "3")
                            put("third_code", code)
                            put("product_id", "0003")
                        }
                        val result =
                            ApiNetWork.instance.login(map)
                        if (result.isSuccess()) {
                            SharedPreferencesUtil().saveUser(result.data)
                            ToastUtils.showShort("微信登录成功")
                            finish()
                            // Defaults to "0" when nothing is stored. For example, "1" opens
                            // MainActivity, and "0" or any unlisted value only finishes.
                            val JUMP_STATUS = SharedPreferencesUtil().getValue("jump_status", "0").toString()
                            LogUtils.i("JUMP_STATUS->>" + JUMP_STATUS)
                            when (JUMP_STATUS) {
                                "1" -> {
                                    // NEW_TASK with CLEAR_TASK removes the existing activities, so
                                    // MainActivity starts as the root of a fresh task.
                                    startActivity(Intent(this@WXEntryActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                                    finish()
                                }
                                "3" -> {
                                    startActivity(Intent(this@WXEntryActivity, WebviewActivity::class.java).putExtra("url", "/app/logo_design/#/pay"))
                                    finish()
                                }
                                "4" -> {
                                    startActivity(Intent(this@WXEntryActivity, WebviewActivity::class.java).putExtra("url", "/app/logo_design/#/library"))
                                    finish()
                                }
                                "6" -> {
                                    val intent = Intent(this@WXEntryActivity, PrivateWebviewActivity::class.java)
                                    intent.putExtra("url", "https://test.h5.example/feedback.html")
                                    // SINGLE_TOP reuses a PrivateWebviewActivity already on top
                                    // instead of stacking another.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    startActivity(intent)
                                    finish()
                                }
                                else -> {
                                    finish()
                                }
                            }
                        } else {
                            ToastUtils.showShort("登录失败")
                            finish()
                        }
                    }
                }
                // A successful share only shows a toast and leaves this activity open.
                RETURN_MSG_TYPE_SHARE -> {
                    ToastUtils.showShort("微信分享成功")
                }
            }

        }
    }

    companion object {
        /**
         * Compared against resp.type to tell login results from share results.
         */
        private const val RETURN_MSG_TYPE_LOGIN = 1
        private const val RETURN_MSG_TYPE_SHARE = 2
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
