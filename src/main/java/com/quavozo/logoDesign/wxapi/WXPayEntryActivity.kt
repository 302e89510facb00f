/*
 * Receives WeChat pay results through the handler returned by WeiXinUtils, which routes the intent
 * to onResp. onResp posts a PayFinishEvent carrying the error code on the default EventBus so
 * subscribers can react, and then closes the screen. onNewIntent calls setIntent first, so
 * getIntent reflects the latest intent.
 */
package com.quavozo.logoDesign.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.quavozo.logoDesign.app.event.PayFinishEvent
import com.quavozo.logoDesign.app.utils.WeiXinUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeiXinUtils(this).getInstance()?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        WeiXinUtils(this).getInstance()?.handleIntent(intent, this)
    }

    /**
     * Requests from WeChat are ignored and, unlike responses, leave the screen open.
     */
    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + " " + resp.type)
        // COMMAND_PAY_BY_WX is the WeChat pay response; other types post nothing, but the screen still
        // closes.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only errCode is forwarded, so subscribers cannot see errStr or other response
            // fields.
            EventBus.getDefault().post(PayFinishEvent(resp.errCode))
        }
        finish()
    }

    companion object {
        private const val TAG = "WXPayEntryActivity"
    }
}
