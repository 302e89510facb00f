/*
 * Loads the web app's template page into the layout's WebView. It attaches the "android" bridge
 * through WebviewActivity.bindBridge for each address about to load: at the first load, on every
 * link and before each step back. The bridge wraps the host activity, and back() lets that
 * activity spend a back press on the page history before its own handling.
 */
package com.quavozo.logoDesign.app.ui.template

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.databinding.ViewDataBinding

import com.aleyn.mvvm.base.BaseFragment
import com.aleyn.mvvm.base.NoViewModel
import com.blankj.utilcode.util.AppUtils
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity
import com.quavozo.logoDesign.app.utils.MyJavaScriptInterface

/**
 * 模板: the web app's template list, with the "android" bridge bound to the host activity so the
 * page can hide and show the tab bar.
 */
class TemplateFragment : BaseFragment<NoViewModel, ViewDataBinding>() {

    override fun layoutId(): Int = R.layout.frag_template

    /**
     * Lazy, because requireActivity() throws before the fragment is attached; it is first read in
     * initView.
     */
    private val bridge by lazy { MyJavaScriptInterface(requireActivity()) }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<WebView>(R.id.webview).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // A link off the web app loses the bridge, and one back into it gets it again.
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    WebviewActivity.bindBridge(view, bridge, url)
                    // False leaves the load to the WebView, after the bridge has been set for the
                    // new address.
                    return false
                }
            }
            val url = WebviewActivity.base_url + "/app/logo_design/#/template" +
                    "?app_id=0003&app_version=${AppUtils.getAppVersionName()}" +
                    "&platform_version=${AppUtils.getAppVersionCode()}&platform=android&app_store="
            WebviewActivity.bindBridge(this, bridge, url)
            loadUrl(url)
        }
    }

    /**
     * Goes back one page while this tab is shown and has history; false when it did not.
     */
    fun back(): Boolean {
        val webview = view?.findViewById<WebView>(R.id.webview)
        if (!isVisible || webview == null || !webview.canGoBack()) {
            return false
        }
        // The bridge is set for the address backUrl reports for the previous entry before goBack
        // runs, so the page that arrives has the right bridge.
        WebviewActivity.bindBridge(webview, bridge, MyJavaScriptInterface.backUrl(webview))
        webview.goBack()
        return true
    }
}
