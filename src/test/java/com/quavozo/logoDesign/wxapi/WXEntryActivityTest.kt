package com.quavozo.logoDesign.wxapi

import android.content.Intent
import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.TestServer
import com.quavozo.logoDesign.app.ui.main.MainActivity
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class WXEntryActivityTest : AppTest() {

    @Test
    fun authCodeLogsInAndFollowsJumpStatus() {
        TestServer.reset { TestServer.json("""{"code":200,"message":"ok","data":{"name":"微信用户","user_no":"100009","token":"tok-9","vip_level":0}}""") }
        prefs.saveValue("jump_status", "4")
        val entry = start(WXEntryActivity::class.java)
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code" })
        waitUntil { entry.isFinishing && prefs.getValue("is_login", false) == true }
        val request = TestServer.requests.single().requestUrl!!
        assertEquals(listOf("3", "wx-code"), listOf("type", "third_code").map { request.queryParameter(it) })
        assertEquals("tok-9", prefs.getValue("token", ""))
        waitUntil { started(entry)?.also { next ->
            assertEquals(WebviewActivity::class.java.name, next.component?.className)
            assertEquals("/app/logo_design/#/library", next.getStringExtra("url"))
        } != null }
        assertEquals("微信登录成功", toast())

        prefs.saveValue("jump_status", "1")
        val again = start(WXEntryActivity::class.java)
        again.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-2" })
        val newTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        waitUntil { started(again)?.also { main ->
            assertEquals(MainActivity::class.java.name, main.component?.className)
            assertEquals(newTask, main.flags and newTask)
        } != null }
    }

    @Test
    fun rejectedLoginToastsAndCloses() {
        TestServer.reset { TestServer.json("""{"code":4003,"message":"授权码无效","data":null}""") }
        val entry = start(WXEntryActivity::class.java)
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code" })
        waitUntil { entry.isFinishing }
        assertEquals("登录失败", toast())
        assertEquals(false, prefs.getValue("is_login", false))
    }

    @Test
    fun deniedOrCancelledToasts() {
        val entry = start(WXEntryActivity::class.java)
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        assertEquals("登录失败", toast())
        entry.onResp(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("分享失败", toast())
        assertTrue(TestServer.requests.isEmpty())
    }
}
