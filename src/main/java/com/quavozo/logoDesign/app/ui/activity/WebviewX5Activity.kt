/*
 * Hosts a web page in the QbSdk X5 WebView. The URL is built from the "url" and "params" extras,
 * and relative paths get a fixed base host plus app and platform query parameters. The page loads
 * with JavaScript enabled and a MyJavaScriptInterface bridge. The web client keeps currentUrl set
 * to the last finished page; onBackPressed and the reload in onActivityResult rely on it. Links
 * that are not http(s) leave the WebView and go to the system as ACTION_VIEW intents.
 */
package com.quavozo.logoDesign.app.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.databinding.ViewDataBinding
import callback.X5InitCallback
import com.aleyn.mvvm.base.NoViewModel
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.utils.KeyboardUtils
import com.quavozo.logoDesign.app.utils.MyJavaScriptInterface
import com.quavozo.logoDesign.app.utils.pay.AliPayUtils
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import n2.b_2
import n2.l_2

class WebviewX5Activity: LogoBaseActivity<NoViewModel, ViewDataBinding>() {

    private var currentUrl = ""
    private var params = ""

    /**
     * Turns on hardware acceleration for the window; any exception from setFlags is swallowed.
     */
    fun applyWindowFlags() {
        try {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        } catch (ignored: Exception){}
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webview_x5
    }

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val progressBar: QMUIProgressBar = findViewById(R.id.progress)
        setToolBarMarginTop(progressBar)
        // X5 initialisation reports back through X5InitCallback, which receives this activity.
        QbSdk.initX5Environment(this, X5InitCallback(this))
        setKeyboard()
    }


    private fun setKeyboard() {
        KeyboardUtils.assistActivity(this)//使用键盘遮挡问题
    }

    override fun initObservers() {
        //1读取参数
        val url = intent.getStringExtra("url") ?: ""
        params  = intent.getStringExtra("params") ?: ""
        if (url.isBlank()) {
            l_2.a("url解析失败")
            return
        }
        val realUrl = StringBuilder()
        // Any url containing "http" anywhere is taken as absolute; otherwise it is appended to the
        // base host, so "/page" becomes host + "/page".
        if (!url.contains("http") && !url.contains("https")) {
            realUrl.append("https://web.example$url")
        } else realUrl.append(url)
        // The query always starts with "?", so url must not carry its own query. params is
        // appended raw and so must begin with "&": "&id=5" gives
        // "...&platform=android&id=5&app_store=".
        realUrl.append("?app_id=0003")
        realUrl.append("&app_version=" + n2.a.c())
        realUrl.append("&platform_version=" + n2.a.b())
        realUrl.append("&platform=android")
        realUrl.append(params)
        realUrl.append("&app_store=")
        val webView: WebView = findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.allowFileAccess = true
        // Every load skips the cache and fetches fresh content.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        val mjsi = MyJavaScriptInterface(this)
        // Page scripts reach the bridge methods through the global name "android".
        webView.addJavascriptInterface(mjsi, "android")
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100% the progress bar is hidden and the top margin moves to the WebView; the
                // progress value below is still written.
                if (newProgress == 100) {
                    findViewById<QMUIProgressBar>(R.id.progress).visibility =
                        View.GONE
                    setToolBarMarginTop(webView)
                }
                findViewById<QMUIProgressBar>(R.id.progress).progress =
                    newProgress
            }
        }
        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                b_2.b("onPageStarted$url")
                // A null url is stored as "", which matches none of the back-press checks.
                currentUrl = url ?: ""
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String
            ): Boolean {
                b_2.b("shouldOverrideUrlLoading->>url=$url")
                // http and https URLs load inside the WebView (false). Other schemes are opened
                // via ACTION_VIEW only when AliPayUtils.isAlipayAvilible is true, and are dropped
                // otherwise. Returning true stops the WebView from loading them either way, and
                // exceptions from starting the intent are ignored.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                } else {
                    try {
                        if (AliPayUtils.isAlipayAvilible(this@WebviewX5Activity)) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivityForResult(intent, 101)
                        }
                    } catch (ex: Exception) {
                    }
                    return true
                }
            }

            override fun onReceivedSslError(
                webView: WebView?,
                sslErrorHandler: SslErrorHandler?,
                sslError: SslError?
            ) {
                // Any certificate error cancels the load, so such pages never display.
                sslErrorHandler?.cancel()
            }
        }
        b_2.a("加载的url-->$realUrl")
        webView.loadUrl(realUrl.toString())
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled, and request code 105 reloads the last finished page.
        if (resultCode != RESULT_OK) return
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            105 -> {
                findViewById<WebView>(R.id.webview).loadUrl(currentUrl)
            }
        }
    }

    override fun onBackPressed() {
        when {
            // Pages whose URL contains "listnew", or "scenesnew2" together with "layout=6" or
            // "lib=library", close the activity on back instead of stepping through history.
            currentUrl.contains("listnew") -> finish()
            currentUrl.contains("scenesnew2") &&
                    (currentUrl.contains("layout=6") || currentUrl.contains("lib=library"))
            -> finish()
            findViewById<WebView>(R.id.webview).canGoBack() -> {//返回上一页面
                findViewById<WebView>(R.id.webview).goBack()
            }
            else -> {//退出程序
                finish()
            }
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy; the safe call covers findViewById
        // returning null.
        findViewById<WebView>(R.id.webview)?.destroy()
        super.onDestroy()
    }

}
