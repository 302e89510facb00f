/*
 * Shows a web page in a WebView, with the address taken from the "url" intent extra, given fixed
 * query parameters and a title chosen by address. A JavaScript bridge is bound or unbound as
 * navigation proceeds. initData configures the settings, binds the bridge for the first address,
 * and installs PrivateWebViewClient plus a chrome client whose file chooser goes through
 * startActivityForResult. onActivityResult passes the chosen files back to the page. The back
 * button and back key step through WebView history before closing with RESULT_CANCELED.
 */
package com.quavozo.logoDesign.app.ui.webview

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
import com.aleyn.mvvm.base.NoViewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.event.IFeedbackEvent
import com.quavozo.logoDesign.app.utils.MyJavaScriptInterface
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUITopBar
import org.greenrobot.eventbus.EventBus

open class PrivateWebviewActivity : LogoBaseActivity<NoViewModel, ViewDataBinding>()
{
    /**
     * Request code that onActivityResult matches to recognise the file chooser's result.
     */
    val fileChooserRequestCode = 1
    var fileChooserCallback: ValueCallback<Uri>? = null
    /**
     * Holds the page's pending file-chooser callback between onShowFileChooser and
     * onActivityResult, and is cleared once answered.
     */
    var fileChooserCallbackLollipop: ValueCallback<Array<Uri>>? = null

    /**
     * Both getters call findViewById on each access instead of caching the view.
     */
    private val include get() = findViewById<android.view.View>(R.id.include)
    private val webview get() = findViewById<WebView>(R.id.webview)
    /**
     * One bridge instance, created with this activity, is reused by every bindBridge call.
     */
    private val bridge = MyJavaScriptInterface(this)

    override fun initView(savedInstanceState: Bundle?)
    {
        super.initView(savedInstanceState)

        val topBar = include.findViewById<QMUITopBar>(R.id.titleBar)
        // Before closing with RESULT_CANCELED, the feedback page posts IFeedbackEvent(0) on
        // EventBus, the same as onBackPressed does.
        topBar.addLeftBackImageButton().onClick {
            val url =webview.url
            if (url?.contains("https://staging.site.example/feedback.html") == true){
                EventBus.getDefault().post(IFeedbackEvent(0))
            }
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun initData()
    {
        // A missing extra counts as empty, and a blank address shows a toast and leaves the
        // WebView unloaded.
        val url = intent.getStringExtra("url") ?: ""

        if (url.isBlank())
        {
            ToastUtils.showShort("url解析失败")
            return
        }

        // Any address containing "http" is used as given. Any other address is treated as a path
        // on the site base, so "/app/x.html" becomes the base plus that path.
        val urlBuilder = if (url.contains("http") || url.contains("https")) StringBuilder(url) else StringBuilder(
            "https://site.example" + url
        )

        //根据url确定每个网页的标题
        if (url.contains("https://staging.site.example/feedback.html")){
            val topBar = include.findViewById<QMUITopBar>(R.id.titleBar)
            topBar?.setTitle("投诉建议")
        }else if (url.contains("https://site.example/app/privacy.html")){
            val topBar = include.findViewById<QMUITopBar>(R.id.titleBar)
            topBar?.setTitle("隐私协议")
        }else if (url.contains("https://site.example/terms.html")){
            val topBar = include.findViewById<QMUITopBar>(R.id.titleBar)
            topBar?.setTitle("用户协议")
        }

        // Query parameters go onto the built address only; the title checks above use the extra as
        // received.
        urlBuilder
            .append("?app_id=" + "YOUR_APP_ID")
            .append("&app_version=" + AppUtils.getAppVersionName())
            .append("&platform_version=" + AppUtils.getAppVersionCode())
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
        // of its subdomains. PrivateWebViewClient checks again before each link is followed, and
        // onBackPressed before going back.
        bindBridge(urlBuilder.toString())

        webview.webViewClient = PrivateWebViewClient()

        webview.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(webView: WebView, valueCallback: ValueCallback<Array<Uri?>?>, fileChooserParams: FileChooserParams): Boolean {
                // The callback is kept until onActivityResult answers it. If no activity can
                // handle the chooser intent, the callback is dropped and false is returned.
                fileChooserCallbackLollipop = valueCallback as ValueCallback<Array<Uri>>;
                val intent = fileChooserParams.createIntent()
                intent.addCategory(Intent.CATEGORY_OPENABLE) //添加分类
                try {
                    startActivityForResult(intent, fileChooserRequestCode)
                } catch (e: ActivityNotFoundException) {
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
        // Cancellation is answered too, since parseResult yields null then, so a cancelled pick
        // still releases the page's callback.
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
            // Results with any other request code or result code go to the base class.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        if (webview.canGoBack()) {
            // The bridge is rebound for the page being returned to before history moves back.
            bindBridge(MyJavaScriptInterface.backUrl(webview))
            webview.goBack()
        } else {
            val url =webview.url
            // Leaving from the feedback page posts IFeedbackEvent(0) on EventBus before the screen
            // closes.
            if (url?.contains("https://staging.site.example/feedback.html") == true){
                EventBus.getDefault().post(IFeedbackEvent(0))
            }
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Binds the "android" bridge for a page about to load when it is an own-site page, and unbinds
     * it for any other page.
     */
    fun bindBridge(url: String?) = MyJavaScriptInterface.bindFor(webview, bridge, url, "site.example")

    override fun layoutId(): Int
    {
        return R.layout.activity_private_webview
    }
}
