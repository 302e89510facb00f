/*
 * Keeps one shared WebView in an object-level field, so callers on different screens reuse a
 * single instance that has JavaScript, DOM storage and file access on and caching off.
 * createWebView builds and configures it on the first call, then returns that same object on later
 * calls even when given another context. destory releases it. canGoBackUrl and clearHistory act on
 * whichever instance is held and do nothing when none exists. releaseAllWebViewCallback uses
 * reflection to null a static field on an internal framework class, and only logs when that class
 * or field is absent.
 */
package com.quavozo.logoDesign.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import com.blankj.utilcode.util.LogUtils

object WebViewHelper {
    /**
     * Shared by all callers, it keeps the Context from the first createWebView call until destory
     * runs.
     */
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView(context: Context): WebView? {
        if (webView == null) {
            webView = WebView(context)
            webView?.apply {
                settings.apply {
                    javaScriptEnabled = true               /*允许使用js*/
                    useWideViewPort = true
                    loadWithOverviewMode = true
                    setSupportZoom(false)                 /*设置内置缩放控件，若为false，则该webview不可缩放*/
                    loadsImagesAutomatically = true    /*支持自动加载图片*/
                    defaultTextEncodingName = "utf-8"   /**编码格式*/
                    // LOAD_NO_CACHE sends every load to the network instead of using cached
                    // responses.
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    allowFileAccess = true;
                    setDomStorageEnabled(true);
                }
            }
        }
        return webView
    }

    fun destory() {
        webView?.destroy()
        // Clearing the field makes the next createWebView build and configure a fresh view instead
        // of returning the destroyed one.
        webView = null
    }


    /* 仅在协议/隐私页（type为5）或支付宝页面中才在网页内回退 */
    fun canGoBackUrl(type: Int): Boolean {
        // Goes back inside the page only for privacy.html or terms.html when type is 5, or for any
        // URL containing "alipay"; a WebView with no page yet has none of these. Returning false
        // leaves back handling to the caller.
        if (webView != null && (webView?.url?.endsWith("privacy.html") == true && type == 5
                        || webView?.url?.endsWith("terms.html") == true && type == 5
                        || webView?.url?.contains("alipay") == true)
        ) {
            if (webView!!.canGoBack()) {
                webView?.goBack()
                return true
            }
        }
        return false
    }


    fun clearHistory() {
        webView?.clearHistory()
    }

    /* 清除BrowserFrame中的静态回调，避免WebView泄漏 */
    fun releaseAllWebViewCallback() {
        // Each of the three caught exceptions is only logged, so the method returns normally when
        // the framework lacks the class or field.
        try {
            val field = Class.forName("android.webkit.BrowserFrame")
                    .getDeclaredField("sConfigCallback")
            if (field != null) {
                field.isAccessible = true
                // A null receiver targets the static field, which is then set to null.
                field.set(null, null)
            }
        } catch (e: ClassNotFoundException) {
            LogUtils.i("ActivityWebView.class::$e")
        } catch (e: IllegalAccessException) {
            LogUtils.i("ActivityWebView.class::$e")
        } catch (e: NoSuchFieldException) {
            LogUtils.i("ActivityWebView.class::$e")
        }
    }
}
