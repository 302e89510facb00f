package com.quavozo.logoDesign.app.ui.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.databinding.ViewDataBinding
import click.ViewClickHelper
import com.aleyn.mvvm.base.NoViewModel
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.utils.MyJavaScriptInterface
import com.qmuiteam.qmui.widget.QMUITopBar
import event.IFeedbackEvent
import i8.c
import kotlinx.android.synthetic.main.activity_private_webview.*
import n2.l_2

open class PrivateWebviewActivity : LogoBaseActivity<NoViewModel, ViewDataBinding>()
{
    /**
     * Matched in onActivityResult to pick out the file chooser's result.
     */
    val fileChooserRequestCode = 1
    var fileChooserCallback: ValueCallback<Uri>? = null
    /**
     * The pending chooser callback must be answered once and then cleared, or the WebView will not
     * offer another chooser.
     */
    var fileChooserCallbackLollipop: ValueCallback<Array<Uri>>? = null

    override fun initView(savedInstanceState: Bundle?)
    {
        super.initView(savedInstanceState)

        setToolBarMarginTop(titleBar)

        val topBar = include.findViewById<QMUITopBar>(R.id.titleBar)
        // Before closing with RESULT_CANCELED, the feedback page passes IFeedbackEvent(0) to
        // c.b().a, the same as onBackPressed does.
        ViewClickHelper.setOnSingleClickListener(topBar.addLeftBackImageButton()) {
            val url =webview.url
            if (url.contains("https://staging.site.example/feedback.html")){
                c.b().a(IFeedbackEvent(0))
            }
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun initClickListeners()
    {
    }

    override fun observeViewModel()
    {
        val topBar = include.findViewById<QMUITopBar>(R.id.titleBar)
        setToolBarMarginTop(topBar)

        // A missing extra counts as blank, so nothing is loaded.
        val url = intent.getStringExtra("url") ?: ""

        if (url.isBlank())
        {
            l_2.a("url解析失败")
            return
        }

        // Any url that contains "http" is used as is. Anything else is taken as a path on the site
        // origin. The title checks below test the url as passed, not this result.
        val urlBuilder = if (url.contains("http") || url.contains("https")) StringBuilder(url) else StringBuilder(
            "https://site.example" + url
        )

        //根据url确定每个网页的标题
        if (url.contains("https://staging.site.example/feedback.html")){
            val topBar = include.findViewById<QMUITopBar>(R.id.titleBar)
            topBar?.a("投诉建议")
        }else if (url.contains("https://site.example/app/privacy.html")){
            val topBar = include.findViewById<QMUITopBar>(R.id.titleBar)
            topBar?.a("隐私协议")
        }else if (url.contains("https://site.example/terms.html")){
            val topBar = include.findViewById<QMUITopBar>(R.id.titleBar)
            topBar?.a("用户协议")
        }

        // The app id, the two versions and the platform go on as query parameters, so the URL ends
        // with "&platform=android".
        urlBuilder
            .append("?app_id=" + "YOUR_APP_ID")
            .append("&app_version=" + n2.a.c())
            .append("&platform_version=" + n2.a.b())
            .append("&platform=" + "android")

        webview.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            defaultTextEncodingName = "UTF-8"
            allowFileAccess = true
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        // The "android" bridge is added only when the final URL is https on the site host or one
        // of its subdomains. This check runs once, before loading.
        if (isOwnSiteUrl(urlBuilder.toString())) {
            val mjsi = MyJavaScriptInterface(this)
            webview.addJavascriptInterface(mjsi, "android")
        }

        webview.webViewClient = PrivateWebViewClient()

        webview.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(webView: WebView, valueCallback: ValueCallback<Array<Uri?>?>, fileChooserParams: FileChooserParams): Boolean {
                fileChooserCallbackLollipop = valueCallback as ValueCallback<Array<Uri>>;
                val intent = fileChooserParams.createIntent()
                intent.addCategory(Intent.CATEGORY_OPENABLE) //添加分类
                try {
                    startActivityForResult(intent, fileChooserRequestCode)
                } catch (e: ActivityNotFoundException) {
                    // No app can take the intent, so the callback is cleared. Returning false
                    // means the WebView must not be answered through it.
                    fileChooserCallbackLollipop = null
                    return false
                }
                return true
            }
        }
        webview.loadUrl(urlBuilder.toString())
    }

    /**
     * 选择文件之后的回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancel is answered too: parseResult gives null, which releases the page's chooser so
        // it can be opened again.
        if (requestCode == fileChooserRequestCode && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (null != fileChooserCallbackLollipop) {
                    fileChooserCallbackLollipop!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
                    fileChooserCallbackLollipop = null
                }
            } else {
                if (null != fileChooserCallback) {

                    val result = data?.data
                    fileChooserCallback!!.onReceiveValue(result)
                    fileChooserCallback = null
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back walks the page history first and closes only when none is left.
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            val url =webview.url
            if (url.contains("https://staging.site.example/feedback.html")){
                c.b().a(IFeedbackEvent(0))
            }
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun isOwnSiteUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        // A URL with no host never matches. The host is lowercased so case differences still
        // match.
        val host = uri.host?.lowercase() ?: return false
        // The leading dot keeps a host such as "notsite.example" from matching.
        return "https".equals(uri.scheme, ignoreCase = true) &&
            (host == "site.example" || host.endsWith(".site.example"))
    }

    override fun getLayoutId(): Int
    {
        return R.layout.activity_private_webview
    }
}
