/*
 * Calls ApiNetWork directly against TestServer. It checks what every request carries, how an HTTP
 * error fails a call, and which answers end the session and open WXLoginActivity from the running
 * MainActivity.
 */
package com.quavozo.logoDesign.app.network

import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.TestServer
import com.quavozo.logoDesign.app.network.request.ApiNetWork
import com.quavozo.logoDesign.app.ui.login.WXLoginActivity
import com.quavozo.logoDesign.app.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import retrofit2.HttpException

class RequestTest : AppTest() {

    @Test
    fun everyRequestCarriesProductAndVersionAndStoresTheToken() {
        TestServer.reset {
            TestServer.json("""{"code":200,"message":"ok","data":{}}""").addHeader("Authorization", "Bearer tok-new")
        }
        runBlocking { ApiNetWork.instance.sendVerifyCode("2", "13800000000") }
        val url = TestServer.requests.single().requestUrl!!
        assertEquals("POST", TestServer.requests.single().method)
        // The version values come from the app build the tests run. The token is stored without
        // its "Bearer " prefix.
        assertEquals(listOf("0003", "1.0.0", "1"), listOf("product_id", "version_name", "version_code").map { url.queryParameter(it) })
        assertEquals("tok-new", prefs.getValue("token", ""))
    }

    @Test
    fun anErrorPageFailsTheCallWithItsStatus() {
        TestServer.reset { TestServer.json("<html>Bad Gateway</html>", code = 502) }
        val result = runBlocking { runCatching { ApiNetWork.instance.sendVerifyCode("2", "13800000000") } }
        // The HTML body is not parsed: the call fails with Retrofit's HttpException, which holds
        // the status.
        assertEquals(502, (result.exceptionOrNull() as HttpException).code())
    }

    @Test
    fun expiredSessionLogsOutAndOpensTheLoginChooser() {
        val main = start(MainActivity::class.java)
        val answers = listOf(
            TestServer.json("""{"code":11004,"message":"登录已过期","data":null}"""),
            TestServer.json("""{"code":10001,"message":"token error","data":null}"""),
            TestServer.json("""{"code":500,"message":"error","data":null}""", code = 500)
        )
        // Each answer needs a fresh logIn, since the answer before it has logged out. idle lets
        // the main thread start the chooser before startedClass reads it.
        answers.forEach { answer ->
            logIn()
            TestServer.reset { answer }
            runBlocking { runCatching { ApiNetWork.instance.queryUserInfo("tok-1") } }
            idle()
            assertEquals(false, prefs.getValue("is_login", true))
            assertEquals("", prefs.getValue("token", "x"))
            assertEquals(WXLoginActivity::class.java.name, startedClass(main))
        }
        logIn()
        TestServer.reset { TestServer.json("""{"code":200,"message":"ok","data":null}""") }
        // A code-200 answer with null data keeps the session, and startedClass then finds no new
        // intent.
        runBlocking { ApiNetWork.instance.queryUserInfo("tok-1") }
        assertEquals(true, prefs.getValue("is_login", false))
        assertNotEquals(WXLoginActivity::class.java.name, startedClass(main))
    }
}
