package com.quavozo.logoDesign.app.ui.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.blankj.utilcode.util.LogUtils

class PrivateWebViewClient : WebViewClient()
{
    override fun onPageFinished(view: WebView?, url: String?)
    {
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    {
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?)
    {
        // On any certificate error the load is cancelled, and the page is not shown over that
        // connection.
        handler?.cancel()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
    {
        LogUtils.i("shouldOverrideUrlLoading->>url=$url")
        // Each navigation is logged, the bridge is kept from pages off the site, and the decision
        // is left to the base class.
        (view?.context as? PrivateWebviewActivity)?.bindBridge(url)
        return super.shouldOverrideUrlLoading(view, url)
    }
}
