/*
 * Tests WebviewActivity, the screen hosting the web app. It covers URL building from relative
 * routes, the android bridge kept only on the web app's hosts, login gating of the pay and library
 * routes, refresh, and Alipay and WeChat pay. It also checks how pay results are reported as
 * LBStat log lines. The pay tests chain several parts: the bridge's createPayOrder posts to
 * TestServer and fills wxBeforePayData and wxOrderData. WXPayEntryActivity then delivers the
 * WeChat result to the open pay page. An Alipay return instead leads to a dialog whose buttons
 * trigger an order query. waitUntil covers responses handled off the main thread.
 */
package com.quavozo.logoDesign.app.ui.webview

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.TestServer
import com.quavozo.logoDesign.app.ui.login.WXLoginActivity
import com.quavozo.logoDesign.app.utils.MyJavaScriptInterface
import com.quavozo.logoDesign.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class WebviewActivityTest : AppTest() {

    private fun open(url: String?) = start(WebviewActivity::class.java, Intent(app, WebviewActivity::class.java).putExtra("url", url))

    private fun WebviewActivity.web() = shadowOf(findViewById<WebView>(R.id.webview))

    /**
     * Casts without a null check, so it fails on pages that have no bridge; use it only where one
     * is expected.
     */
    private fun WebviewActivity.bridge() = web().getJavascriptInterface("android") as MyJavaScriptInterface

    @Test
    fun loadsThePageOfTheWebAppWithTheAppsParameters() {
        val page = open("/app/logo_design/#/")
        // A relative route is placed on the web app's host. Every page, including one on another
        // host, gets the same parameters.
        assertEquals("https://h5app.example/app/logo_design/#/?app_id=0003&app_version=1.0.0&platform_version=1" +
                "&platform=android&app_store=", page.web().lastLoadedUrl)
        assertEquals(page, page.bridge().context)
        assertTrue(open("https://other.example/page").web().lastLoadedUrl.startsWith("https://other.example/page?app_id=0003&"))
    }

    @Test
    fun bridgeOnlyForPagesOfTheWebApp() {
        assertNull(open("https://other.example/page").web().getJavascriptInterface("android"))
        val page = open("/app/logo_design/#/")
        val view = page.findViewById<WebView>(R.id.webview)
        // Navigating to another host returns false, letting the WebView load it, and drops the
        // bridge.
        assertFalse(page.web().webViewClient.shouldOverrideUrlLoading(view, "https://other.example/cashier"))
        assertNull(page.web().getJavascriptInterface("android"))
        page.web().webViewClient.shouldOverrideUrlLoading(view, "https://test.h5app.example/feedback.html")
        // A subdomain of the web app's host gets the bridge again, bound to the same activity.
        assertEquals(page, page.bridge().context)
        page.web().webViewClient.shouldOverrideUrlLoading(view, "https://other.example/cashier")
        page.web().pushEntryToHistory("https://h5app.example/app/logo_design/#/pay")
        page.web().pushEntryToHistory("https://other.example/cashier")
        page.onBackPressed()
        // Back from the off-host page restores the bridge.
        assertEquals(page, page.bridge().context)
    }

    @Test
    fun payAndLibraryPagesNeedLogin() {
        val pay = open("/app/logo_design/#/pay")
        // Logged out, the pay route toasts, opens the login chooser and finishes without loading
        // anything. Logged in, the library route loads.
        assertEquals("请先登录", toast())
        assertEquals(WXLoginActivity::class.java.name, startedClass(pay))
        assertTrue(pay.isFinishing)
        assertNull(pay.web().lastLoadedUrl)
        logIn()
        assertTrue(open("/app/logo_design/#/library").web().lastLoadedUrl.contains("#/library?app_id=0003"))
    }

    @Test
    fun emptyUrlIsRefused() {
        val page = open(null)
        assertEquals("url解析失败", toast())
        assertNull(page.web().lastLoadedUrl)
    }

    @Test
    fun refreshReloadsTheFinishedPageAndBackWalksHistory() {
        val page = open("/app/logo_design/#/")
        val view = page.findViewById<WebView>(R.id.webview)
        // onPageFinished records the finished URL, and refresh reloads that URL rather than the
        // one the screen was opened with.
        page.web().webViewClient.onPageFinished(view, "https://h5app.example/app/logo_design/#/mine")
        val swip = page.findViewById<SwipeRefreshLayout>(R.id.swip)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swip) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals("https://h5app.example/app/logo_design/#/mine", page.web().lastLoadedUrl)
        assertTrue(swip.isEnabled)
        page.web().webViewClient.onPageFinished(view, "https://h5app.example/app/logo_design/#/pay")
        // Pull-to-refresh is disabled once the pay route has finished loading.
        assertFalse(swip.isEnabled)
        assertBackWalksHistory(page, page.web())
    }

    @Test
    fun appLinksOpenTheAlipayAppWhenInstalled() {
        val page = open("/app/logo_design/#/")
        val view = page.findViewById<WebView>(R.id.webview)
        val client = page.web().webViewClient
        assertFalse(client.shouldOverrideUrlLoading(view, "https://h5app.example/next"))
        // The alipays scheme is always taken over, but with the Alipay package absent nothing
        // starts.
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?x=1"))
        assertNull(started(page))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?x=1"))
        val alipay = shadowOf(page).nextStartedActivityForResult
        assertEquals("alipays://platformapi/startapp?x=1", alipay.intent.dataString)
        // Once Alipay is installed, the link starts it for a result with request code 101.
        assertEquals(101, alipay.requestCode)
    }

    @Test
    fun weChatPayAsksForTheOrderAndReportsTheResult() {
        logIn()
        TestServer.reset {
            // The order reply carries the WeChat pay parameters under pay_url. trimMargin strips
            // the margin, leaving valid JSON split over two lines.
            TestServer.json("""{"code":200,"message":"ok","data":{"order_no":"LD1","pay_type":"1","pay_url":{"appid":"wxapp",
                |"partnerid":"p1","prepayid":"wx123","timestamp":"1700000000","noncestr":"n1","packageValue":"Sign=WXPay","sign":"s1"}}}""".trimMargin())
        }
        val page = open("/app/logo_design/#/pay")
        page.web().webViewClient.onPageFinished(page.findViewById(R.id.webview), "https://h5app.example/app/logo_design/#/pay")
        // The order JSON comes from the page. vipType and payType become query parameters, and
        // disType 30 ends up as the amount.
        page.bridge().createPayOrder("""{"apiVersion":"1","disType":"30","issue_order":"0","payType":1,"productId":"0003","reduction":"0","vipType":1}""")
        // The order request completes off the main thread, and wxBeforePayData is set once the
        // reply is handled.
        waitUntil { page.wxBeforePayData != null }
        val request = TestServer.requests.single()
        assertEquals("buy_vip", request.requestUrl!!.pathSegments().last())
        assertEquals("tok-1", request.getHeader("Authorization"))
        // The saved token is sent both as the Authorization header and as a query parameter, next
        // to vip_type and pay_type.
        assertEquals(listOf("1", "1", "tok-1"), listOf("vip_type", "pay_type", "token").map { request.requestUrl!!.queryParameter(it) })
        // Traced from the inputs: payType 1, order_no LD1 from the reply, false, disType 30, and
        // empty tags.
        assertEquals(WebviewActivity.StartPayData("1", "LD1", false, "30", ""), page.wxBeforePayData)
        assertEquals(1, page.wxOrderData?.payType)
        // The WeChat SDK logs that it sent the request, showing the pay parameters were handed on.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg == "sendReq, req type = 5" })

        val entry = start(WXPayEntryActivity::class.java)
        // errCode 0 is the SDK's success code; the entry activity passes it to the pay page.
        entry.onResp(PayResp().apply { errCode = 0 })
        idle()
        assertEquals("支付成功", toast())
        assertTrue(page.isFinishing)
        // The stat line carries id LD1 and money 30.0, parsed from the disType string 30.
        assertEquals("pay type=weixin id=LD1 succeed=true channel=weixin money=30.0 tags=", ShadowLog.getLogsForTag("LBStat").last().msg)
    }

    @Test
    fun payResultCountsOnlyOnThePayPage() {
        logIn()
        val home = open("/app/logo_design/#/")
        // A second pay page holding its own pay data is destroyed before the result arrives.
        val closed = Robolectric.buildActivity(WebviewActivity::class.java, Intent(app, WebviewActivity::class.java).putExtra("url", "/app/logo_design/#/pay")).setup()
        closed.get().web().webViewClient.onPageFinished(closed.get().findViewById(R.id.webview), "https://h5app.example/app/logo_design/#/pay")
        closed.get().wxBeforePayData = WebviewActivity.StartPayData("1", "LD1", false, "30", "")
        closed.pause().stop().destroy()
        val pay = open("/app/logo_design/#/pay")
        pay.web().webViewClient.onPageFinished(pay.findViewById(R.id.webview), "https://h5app.example/app/logo_design/#/pay")
        pay.wxBeforePayData = WebviewActivity.StartPayData("1", "LD2", false, "198", "")
        // -2 is the SDK's user-cancel code, which is reported as a failure.
        start(WXPayEntryActivity::class.java).onResp(PayResp().apply { errCode = -2 })
        idle()
        assertEquals("支付失败", toast())
        assertTrue(pay.isFinishing)
        assertFalse(home.isFinishing)
        // Only the live pay page reports: one stat line for LD2, with 198 shown as 198.0, and none
        // for the destroyed page's LD1. The home page stays open.
        assertEquals(listOf("pay type=weixin id=LD2 succeed=false channel=weixin money=198.0 tags="), ShadowLog.getLogsForTag("LBStat").map { it.msg })
    }

    @Test
    fun createPayOrderRefusesAnEmptyOrder() {
        val page = open("/app/logo_design/#/")
        // Both an empty string and the text undefined count as no order.
        listOf("", "undefined").forEach {
            page.bridge().createPayOrder(it)
            assertEquals("订单信息为空", toast())
        }
        assertNull(page.wxOrderData)
        // Refused orders never reach the server.
        assertTrue(TestServer.requests.isEmpty())
    }

    /**
     * Sets up a pay page whose order number and token come from the bridge. It follows an alipays
     * link into the installed Alipay, then returns RESULT_OK with no data, and the given answer is
     * served for every order query. The return leads to a dialog, which callers answer with
     * dialogAction.
     */
    private fun returnFromAlipay(orderAnswer: String): WebviewActivity {
        logIn()
        TestServer.reset { TestServer.json(orderAnswer) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        val page = open("/app/logo_design/#/pay")
        // appSetOrderNum stores the order number and token that are later sent with the order
        // query.
        page.bridge().appSetOrderNum("""{"order_no":"LD3","token":"tok-1"}""")
        page.web().webViewClient.shouldOverrideUrlLoading(page.findViewById(R.id.webview), "alipays://platformapi/startapp?x=1")
        val alipay = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(alipay.intent, Activity.RESULT_OK, null)
        idle()
        return page
    }

    /**
     * Code 4001 with order price 198, the amount that appears as money 198.0 in the stat line.
     */
    private val unpaid = """{"code":4001,"message":"订单未支付","data":{"order":{"order_id":1,"order_no":"LD3","order_price":198},"user":null}}"""

    @Test
    fun alipayReturnChecksTheOrderUntilItIsKnown() {
        val page = returnFromAlipay(unpaid)
        dialogAction("确定")
        waitUntil { ShadowLog.getLogsForTag("LBStat").isNotEmpty() }
        // Confirming sends the query with the stored order number and token.
        assertEquals(listOf("LD3", "tok-1"), listOf("order_no", "token").map { TestServer.requests.first().requestUrl!!.queryParameter(it) })
        assertEquals("支付取消", toast())
        assertTrue(page.isFinishing)
        // An unpaid order is reported as a failure, and the page closes with the cancel toast.
        assertEquals("pay type=alipay id=LD3 succeed=false channel=alipay money=198.0 tags=", ShadowLog.getLogsForTag("LBStat").single().msg)

        // Clearing the log lets the single() checks see only the next round.
        ShadowLog.clear()
        val paid = returnFromAlipay(unpaid.replace("4001", "200"))
        dialogAction("确定")
        waitUntil { ShadowLog.getLogsForTag("LBStat").isNotEmpty() }
        assertTrue(paid.isFinishing)
        // Code 200 for the same order is reported as success.
        assertEquals("pay type=alipay id=LD3 succeed=true channel=alipay money=198.0 tags=", ShadowLog.getLogsForTag("LBStat").single().msg)

        ShadowLog.clear()
        val expired = returnFromAlipay("""{"code":11004,"message":"登录已过期","data":null}""")
        dialogAction("确定")
        waitUntil { expired.isFinishing }
        assertEquals("支付取消", toast())
        // An expired session closes the page with the cancel toast but reports nothing.
        assertTrue(ShadowLog.getLogsForTag("LBStat").isEmpty())
    }

    @Test
    fun alipayCancelQueriesOnceAndReports() {
        val page = returnFromAlipay(unpaid)
        // Cancelling closes the page at once. One query is still sent, and the stat line carries
        // the cancel text as its tags.
        dialogAction("取消")
        assertEquals("支付取消", toast())
        assertTrue(page.isFinishing)
        waitUntil { ShadowLog.getLogsForTag("LBStat").isNotEmpty() }
        assertEquals(1, TestServer.requests.size)
        assertEquals("pay type=alipay id=LD3 succeed=false channel=alipay money=198.0 tags=支付取消", ShadowLog.getLogsForTag("LBStat").single().msg)
    }
}
