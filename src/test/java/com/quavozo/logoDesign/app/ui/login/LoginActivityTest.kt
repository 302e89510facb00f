/*
 * Drives LoginActivity against TestServer through its phone and code fields, agreement box and
 * send-code label, with answers set per test. It checks the request parameters and what a
 * successful login saves. It also checks the toasts, where the screen goes next according to the
 * stored jump_status, what is refused before any request, and the 60 s countdown of the send
 * label.
 */
package com.quavozo.logoDesign.app.ui.login

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.TestServer
import com.quavozo.logoDesign.app.ui.main.MainActivity
import com.quavozo.logoDesign.app.ui.webview.PrivateWebviewActivity
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class LoginActivityTest : AppTest() {
    /**
     * trimMargin strips the "|" margin from the second line, leaving one JSON object that spans
     * two lines.
     */
    private val user = """{"code":200,"message":"ok","data":{"id":7,"name":"13800000000","nickname":"n","user_no":"100007",
        |"token":"tok-7","vip_level":2,"avatar":""}}""".trimMargin()

    private fun fill(login: LoginActivity, phone: String, code: String, agree: Boolean = true) {
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        login.findViewById<EditText>(R.id.etVerifyCode).setText(code)
        login.findViewById<CheckBox>(R.id.checkAgree).isChecked = agree
        // tap first idles 300 ms of main-looper time, so fills made in a row are not dropped as
        // double clicks.
        tap(login.findViewById(R.id.btnLogin))
    }

    @Test
    fun phoneLoginSavesTheUserAndOpensMain() {
        TestServer.reset { TestServer.json(user) }
        prefs.saveValue("jump_status", "1")
        val login = start(LoginActivity::class.java)
        fill(login, "13800000000", "123456")
        waitUntil { login.isFinishing }
        val request = TestServer.requests.single().requestUrl!!
        assertEquals("login", request.pathSegments().last())
        // Login sends type "2" with the phone number as name.
        assertEquals(listOf("2", "13800000000", "123456"), listOf("type", "name", "code").map { request.queryParameter(it) })
        assertEquals(true, prefs.getValue("is_login", false))
        assertEquals("tok-7", prefs.getValue("token", ""))
        assertEquals(2, prefs.getValue("vip_level", 0))
        assertEquals("登录成功", toast())
        assertEquals(MainActivity::class.java.name, startedClass(login))
    }

    @Test
    fun loginGoesWhereJumpStatusSays() {
        TestServer.reset { TestServer.json(user) }
        // Each status maps to the url extra of the started screen. "0" finishes without starting
        // one, and "6" opens an absolute address in PrivateWebviewActivity, while the others open
        // web-app paths in WebviewActivity.
        val expected = mapOf(
            "3" to "/app/logo_design/#/pay", "4" to "/app/logo_design/#/library",
            "6" to "https://app.example/feedback.html", "0" to null
        )
        expected.forEach { (status, url) ->
            prefs.saveValue("jump_status", status)
            val login = start(LoginActivity::class.java)
            fill(login, "13800000000", "123456")
            waitUntil { login.isFinishing }
            val next = started(login)
            // The status is the assertion message, so a failure names the status that failed.
            assertEquals(status, url, next?.getStringExtra("url"))
            if (url != null) {
                val screen = if (status == "6") PrivateWebviewActivity::class.java else WebviewActivity::class.java
                assertEquals(screen.name, next?.component?.className)
            }
        }
        // Status "5" shows the success toast but leaves the login screen open.
        prefs.saveValue("jump_status", "5")
        val login = start(LoginActivity::class.java)
        fill(login, "13800000000", "123456")
        waitUntil { toast() == "登录成功" }
        assertFalse(login.isFinishing)
    }

    @Test
    fun loginRefusesMissingInputAndWrongCode() {
        TestServer.reset { TestServer.json("""{"code":400,"message":"验证码错误","data":null}""") }
        val login = start(LoginActivity::class.java)
        // These first three inputs are refused on the device in this order, each with its own
        // toast, and none of them reaches the server.
        fill(login, "", "123456")
        assertEquals("手机号不能未空", toast())
        fill(login, "13800000000", "")
        assertEquals("验证码不能未空", toast())
        fill(login, "13800000000", "123456", agree = false)
        assertEquals("请同意服务条款和隐私协议", toast())
        assertTrue(TestServer.requests.isEmpty())
        fill(login, "13800000000", "000000")
        // A server refusal shows the server's message, and the session keys stay unset.
        waitUntil { toast() == "验证码错误" }
        assertEquals(false, prefs.getValue("is_login", false))
        assertFalse(login.isFinishing)
    }

    @Test
    fun sendCodeCountsDownSixtySeconds() {
        TestServer.reset { TestServer.json("""{"code":200,"message":"ok","data":{}}""") }
        val login = start(LoginActivity::class.java)
        val label = login.findViewById<TextView>(R.id.sendVerifyCode)
        login.findViewById<EditText>(R.id.etPhone).setText("13800000000")
        tap(label)
        waitUntil { toast() == "发送成功" }
        val request = TestServer.requests.single().requestUrl!!
        assertEquals(listOf("2", "13800000000"), listOf("type", "phone_num").map { request.queryParameter(it) })
        assertTrue(label.text.endsWith("秒重新发送"))
        assertFalse(label.isClickable)
        // 61 s is past the 60 s countdown, after which the label has its text and clickability
        // back.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals("发送验证码", label.text)
        assertTrue(label.isClickable)
    }

    @Test
    fun refusedSendShowsTheServerMessage() {
        TestServer.reset { TestServer.json("""{"code":400,"message":"手机号不能为空","data":null}""") }
        val login = start(LoginActivity::class.java)
        // The phone field is empty here, yet the request is still sent: the toast carries the
        // server's message, and the label keeps its text with no countdown.
        tap(login.findViewById(R.id.sendVerifyCode))
        waitUntil { toast() == "手机号不能为空" }
        assertEquals("发送验证码", login.findViewById<TextView>(R.id.sendVerifyCode).text)
    }
}
