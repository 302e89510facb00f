/*
 * Tests PrivateWebviewActivity, the screen for agreement and feedback pages. It covers the title
 * chosen by URL, the app query parameters, which pages get the android bridge, refusal of a
 * missing URL, and file chooser support. ShadowFileChooserParams replaces the platform's static
 * result parser, which Robolectric cannot run, so a picked file reaches the page's callback. Each
 * test opens the screen with a url extra and reads the WebView through its Robolectric shadow.
 */
package com.quavozo.logoDesign.app.ui.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.qmuiteam.qmui.widget.QMUITopBar
import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.utils.MyJavaScriptInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Robolectric has no WebView provider to parse a chooser's result; this parses it as the platform does. */
@Implements(WebChromeClient.FileChooserParams::class)
class ShadowFileChooserParams {
    companion object {
        /**
         * Robolectric shadows a static method with a static one, which JvmStatic on a companion
         * member produces. The result is a single-element array holding the returned URI, but only
         * for RESULT_OK with data. A cancel, or a result without data, gives null.
         */
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
            data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
    }
}

/**
 * Registers the parser shadow for every test in this class.
 */
@Config(shadows = [ShadowFileChooserParams::class])
class PrivateWebviewActivityTest : AppTest() {

    private fun open(url: String?) =
        start(PrivateWebviewActivity::class.java, Intent(app, PrivateWebviewActivity::class.java).putExtra("url", url))

    private fun PrivateWebviewActivity.web() = shadowOf(findViewById<WebView>(R.id.webview))

    /**
     * titleView may be null, so the title can come back null.
     */
    private fun PrivateWebviewActivity.title() =
        findViewById<QMUITopBar>(R.id.titleBar).titleView?.text?.toString()

    @Test
    fun agreementPageLoadsWithItsTitleAndTheBridge() {
        val terms = open("https://site.example/terms.html")
        // The title depends on which agreement the URL names: the terms page gets one title, the
        // privacy page another.
        assertEquals("用户协议", terms.title())
        // Unlike in WebviewActivity, the query here carries no app_store parameter.
        assertEquals("https://site.example/terms.html?app_id=YOUR_APP_ID&app_version=1.0.0&platform_version=1&platform=android",
            terms.web().lastLoadedUrl)
        assertTrue(terms.web().getJavascriptInterface("android") is MyJavaScriptInterface)
        assertEquals("隐私协议", open("https://site.example/app/privacy.html").title())
    }

    @Test
    fun bridgeOnlyForHttpsPagesOfTheSitesOwnHost() {
        // A relative path is resolved onto the site's host over https before the parameters are
        // added.
        assertTrue(open("/app/help.html").web().lastLoadedUrl.startsWith("https://site.example/app/help.html?"))
        assertTrue(open("/app/help.html").web().getJavascriptInterface("android") != null)
        // A subdomain of the site's host also gets the bridge.
        assertTrue(open("https://m.site.example/a.html").web().getJavascriptInterface("android") != null)
        // No bridge is given for another host, for plain http on the site's host, or for a host
        // that merely ends with the site's name without the dot. The URL doubles as the assertion
        // message.
        listOf("https://feedback.example/feedback.html", "http://site.example/a.html", "https://notsite.example/a.html").forEach {
            assertNull(it, open(it).web().getJavascriptInterface("android"))
        }
        val empty = open(null)
        // A null url toasts and loads nothing, yet both system back and the top bar's back button
        // still finish the screen.
        assertEquals("url解析失败", toast())
        assertNull(empty.web().lastLoadedUrl)
        empty.onBackPressed()
        assertTrue(empty.isFinishing)
        val other = open(null)
        tap(other.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back))
        assertTrue(other.isFinishing)
    }

    @Test
    fun linkOffTheSiteLeavesTheBridgeBehindAndBackBringsItAgain() {
        val page = open("https://site.example/app/privacy.html")
        // Following a link to another host removes the bridge before that page loads.
        page.web().webViewClient.shouldOverrideUrlLoading(page.findViewById(R.id.webview), "https://sdk.example/privacy.html")
        assertNull(page.web().getJavascriptInterface("android"))
        page.web().pushEntryToHistory("https://site.example/app/privacy.html")
        page.web().pushEntryToHistory("https://sdk.example/privacy.html")
        page.onBackPressed()
        // Back returns to the site's page, and the bridge is added again.
        assertTrue(page.web().getJavascriptInterface("android") is MyJavaScriptInterface)
    }

    @Test
    fun fileChooserAnswersThePageAndBackWalksHistory() {
        val page = open("https://site.example/app/privacy.html")
        val chosen = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        @Suppress("UNCHECKED_CAST")
        val callback = ValueCallback<Array<Uri?>?> { chosen.add(it as Array<Uri>?) }
        // True means the activity took over the chooser and will answer the callback.
        assertTrue(page.web().webChromeClient.onShowFileChooser(page.findViewById(R.id.webview), callback, params))
        val chooser = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        // The chooser is started for a result as a GET_CONTENT intent with CATEGORY_OPENABLE
        // added.
        assertTrue(chooser.intent.hasCategory(Intent.CATEGORY_OPENABLE))
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        // The OK result is parsed by the shadow and handed to the callback exactly once.
        assertEquals(listOf("content://media/1"), chosen.single()!!.map { it.toString() })

        assertBackWalksHistory(page, page.web())
        // No OK result was set on the activity along the way.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
    }
}
