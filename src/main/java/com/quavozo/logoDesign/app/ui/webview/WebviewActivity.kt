/*
 * Hosts an H5 page in a WebView and reports the outcome of payments started from it. initData
 * builds the start URL from the intent, appends app query parameters, and sends pay, library and
 * feedback pages to login when the "is_login" flag is false. bindBridge is called before each
 * load, so the "android" bridge follows the page as it changes. Pay results arrive in one of two
 * ways: EventBus delivers StartPayData and then PayFinishEvent, or an external app launch returns
 * through onActivityResult, which asks the user and polls the order. Both paths end in setStatsPay
 * and finish(); finishedPage holds the last finished URL and is shared by refresh, the "pay"
 * checks and payFinish.
 */
package com.quavozo.logoDesign.app.ui.webview

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.databinding.ViewDataBinding
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.aleyn.mvvm.base.NoViewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.data.FindOrderData
import com.quavozo.logoDesign.app.event.PayFinishEvent
import com.quavozo.logoDesign.app.network.request.ApiNetWork
import com.quavozo.logoDesign.app.ui.login.WXLoginActivity
import com.quavozo.logoDesign.app.utils.Callback
import com.quavozo.logoDesign.app.utils.DialogUtils
import com.quavozo.logoDesign.app.utils.KeyboardUtils
import com.quavozo.logoDesign.app.utils.MyJavaScriptInterface
import com.quavozo.logoDesign.app.utils.SharedPreferencesUtil
import com.quavozo.logoDesign.app.utils.pay.AliPayUtils
import com.quavozo.logoDesign.app.utils.umeng.UmengHelper
import com.lbsw.stat.LBStat
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import im.delight.android.webview.AdvancedWebView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WebviewActivity : LogoBaseActivity<NoViewModel, ViewDataBinding>() , AdvancedWebView.Listener{
    companion object {
        /**
         * Relative start URLs are prefixed with base_url, and its host picks the pages that get
         * the bridge; it must parse with a host, or the !! in bindBridge throws.
         */
        var base_url="https://h5app.example"
        val TAG ="webview"

        /** Before [web] loads [url]: the "android" bridge only for the pages of base_url's host. */
        fun bindBridge(web: WebView, bridge: MyJavaScriptInterface, url: String?) =
            MyJavaScriptInterface.bindFor(web, bridge, url, Uri.parse(base_url).host!!)
    }
    /**
     * Only read in this class; while it is null, AliPayqueryOrderDialog returns before showing
     * anything.
     */
    var aliOrderdata : MyJavaScriptInterface.OrderData?=null
    /**
     * Filled by getOrderBeforData from EventBus, then given its result flag by payFinish before it
     * is reported.
     */
    var wxBeforePayData: StartPayData?=null  /*用来保存下起支付前的数据*/
    /**
     * Written by both onPageFinished callbacks; it stays an empty string until the first page
     * finishes.
     */
    var finishedPage:String=""
    private var orderTimer: CountDownTimer? = null
    /**
     * Set to true as soon as the query dialog starts, and onTick reports success only while it is
     * true.
     */
    var isPay=false
    var wxOrderData :MyJavaScriptInterface.H5PayOrderData?=null
    private val jsi=MyJavaScriptInterface(this)
    /**
     * These getters call findViewById on every access instead of caching the view.
     */
    private val swip get() = findViewById<SwipeRefreshLayout>(R.id.swip)
    private val webview get() = findViewById<WebView>(R.id.webview)
    private val progress get() = findViewById<QMUIProgressBar>(R.id.progress)
    override fun initView(savedInstanceState: Bundle?) {
        swip.setOnRefreshListener{
            // The spinner is turned off at once, and the page reloads from finishedPage.
            swip.isRefreshing=false
          webview?.loadUrl(finishedPage)
        }
        KeyboardUtils.assistActivity(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs for every activity result, not only request code 101 from the external launch, and
        // returns early when aliOrderdata is null.
        AliPayqueryOrderDialog()
        LogUtils.i("onActivityResult")
    }


    /**
     * EventBus calls this with the StartPayData posted before a pay, so payFinish can report it
     * later.
     */
    @Subscribe
    fun getOrderBeforData(data:WebviewActivity.StartPayData){
        this.wxBeforePayData=data
    }

    /**
     * Asks the user whether the payment succeeded. On confirm, it polls the order every 3 s until
     * the order is found or a query fails. If the user declines, it queries once, reports the
     * order as failed with the tag "支付取消" and closes the page.
     */
    fun AliPayqueryOrderDialog() {
        // Shared by the timer and both callbacks through the closure; onFinish reports whatever
        // the last query stored, and nothing at all if that is still null.
        var orderData: StartPayData? = null
        isPay = true
        if (aliOrderdata == null) {
            return
        }
        val aliPayDialog = QMUITipDialog.Builder(this)
            .setTipWord("正在查询订单。。。")
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .create()
        DialogUtils(this).showConfirmDialog(object : Callback {
            override fun confirmCallback(dialog: Dialog, index: Int) {
                aliPayDialog.show()
                // 3 * 60 * 1000 = 180000 ms in total at 3000 ms steps, so about 60 queries before
                // onFinish gives up.
                orderTimer = object : CountDownTimer(3 * 60 * 1000L, 3000L) {
                    override fun onFinish() {
                        orderData?.apply {
                            setStatsPay(orderData!!)
                        }
                        aliPayDialog.dismiss()
                    }
                    override fun onTick(millisUntilFinished: Long) {
                        // Captured here because inside launch, this would be the CoroutineScope,
                        // and the timer must still be cancellable from there.
                        val countDownTimer = this
                        GlobalScope.launch (Dispatchers.IO){
                            // A missing order number or token is sent as an empty string instead
                            // of being skipped.
                            var result = ApiNetWork.instance.queryOrderByOrderID(aliOrderdata?.order_no ?: "", aliOrderdata?.token ?: "")
                            var orderBean = (result.data() as FindOrderData?)?.order
                            // A non-200 code or a missing order ends polling as a cancelled
                            // payment; orderData is built only if the order exists, so a null
                            // order reports nothing.
                            if (result.code != 200 || orderBean == null) {
                                ToastUtils.showShort("支付取消")
                                orderData = orderBean?.order_no?.toString()?.let { orderNo ->
                                    orderBean?.order_price?.toString()?.let { orderPrice ->
                                        StartPayData("2", orderNo, false, orderPrice, "")
                                    }
                                }
                                // The page closes first, then polling stops, the unpaid result is
                                // reported and the dialog closes.
                                finish()
                                countDownTimer.cancel()
                                orderData?.apply {
                                    setStatsPay(orderData!!)
                                }
                                aliPayDialog.dismiss()
                                return@launch
                            }
                            // A 200 that isSuccess rejects does not end polling; the next tick
                            // queries again.
                            if (!result.isSuccess() || !isPay) {
                                return@launch
                            }
                            // payType "2" is not "1", so setStatsPay reports it as "alipay";
                            // payTags stays empty on success.
                            orderData = StartPayData("2", orderBean.order_no.toString(), true, orderBean.order_price.toString(),"")
                            orderData?.apply {
                                setStatsPay(orderData!!)
                            }

                            aliPayDialog.dismiss()
                            finish()
                            countDownTimer.cancel()
                        }

                    }
                }.start()
            }
            override fun concleCallback() {
                ToastUtils.showLong("支付取消")
                GlobalScope.launch (Dispatchers.IO){
                    var result=ApiNetWork.instance.queryOrderByOrderID(aliOrderdata?.order_no?:"",aliOrderdata?.token?:"")
                    if ((result.data as FindOrderData?)?.order != null) {
                        var orderBean = result.data().order
                        orderData=   StartPayData("2", orderBean?.order_no.toString(),false ,orderBean?.order_price.toString(),"支付取消")
                        orderData?.apply {
                            setStatsPay(orderData!!)
                        }
                    }

                }
                // The page closes at once and does not wait for the query launched above.
                finish()
            }
        }, null, null, null, "是否支付成功?")
      }


    /**
     * Acts only when the last finished URL contains "pay". errCode 0 marks wxBeforePayData as
     * succeeded; any other value, such as -2, marks it as failed.
     */
    @Subscribe
    fun payFinish(event: PayFinishEvent){
        if(finishedPage.contains("pay")){
            LogUtils.i("payFinish----》${event.errCode}")
            when(event.errCode){
                0->{
                    ToastUtils.showShort("支付成功")
                 wxBeforePayData?.isSucceed=true
                }
                else->{
                    ToastUtils.showShort("支付失败")
                    wxBeforePayData?.isSucceed=false
                }
            }
            finish()
            // A null wxBeforePayData is only logged by setStatsPay.
            setStatsPay(wxBeforePayData)
        }

    }

    /**
     * 支付统计
     */
    fun setStatsPay(pay: StartPayData?) {
        // No StartPayData means nothing is sent to either stats service.
        if(pay==null){
            LogUtils.i("pay == null ")
            return
        }
        UmengHelper.getInstance().registStartPay(this, pay.payId, pay.payType, pay.money, "", pay.isSucceed)
        // Only "1" maps to "weixin"; "2" or any other value maps to "alipay".
        val payType = if("1"==pay.payType) "weixin" else "alipay"
        LogUtils.i("payType=${payType}   payId=${pay.payId} isSucceed=${pay.isSucceed}  money=${pay.money} payTags=${pay.payTags} ")

        // money must parse as a float: "12.5" becomes 12.5f, and text such as "null" throws.
        LBStat.pay(payType, pay.payId, pay.isSucceed, payType, pay.money.toFloat(), pay.payTags)
    }


    override fun initData() {
        // Registration happens before the URL check, so an early return still leaves a
        // registration for onDestroy to remove.
        EventBus.getDefault().register(this)
        var url: String   =intent.getStringExtra("url")?:""
        if(url.isNullOrBlank()){
           ToastUtils.showShort("url解析失败")
            return
        }
        var urlBuilder=StringBuilder()
        // Any URL without "http" in it gets base_url prepended: "/app/logo_design/#/pay" becomes
        // base_url + "/app/logo_design/#/pay", and then "?app_id=0003…" is added directly after
        // it.
        urlBuilder=if(!url.contains("http")&&!url.contains("https"))  urlBuilder.append(base_url +url)else urlBuilder.append(url)
        urlBuilder.append("?app_id=0003")
                .append("&app_version=${AppUtils.getAppVersionName()}")
                .append("&platform_version=${AppUtils.getAppVersionCode()}")
                .append("&platform=android")
        // The check uses the raw intent URL, and when the user is not logged in it leaves before
        // the WebView is configured or loaded.
        if(url.contains("/app/logo_design/#/pay")||url.contains("/app/logo_design/#/library")
                ||url.contains("https://test.h5app.example/feedback.html")){
            val sharedPreferencesUtil=SharedPreferencesUtil()
           if(sharedPreferencesUtil.getValue("is_login",false) == false){
                ToastUtils.showLong("请先登录")
               startActivity(Intent(this, WXLoginActivity::class.java))
               finish()
               return
           }
        }
        urlBuilder.append("&app_store=")
        webview?.apply {
            settings?.run {
                javaScriptEnabled = true
                domStorageEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                defaultTextEncodingName = "UTF-8"
                allowFileAccess = true
                // Every load comes from the network, so a refresh always fetches the page again.
                cacheMode = WebSettings.LOAD_NO_CACHE
            }
        }
        // The bridge must match the start URL before loadUrl, or the first page would get the
        // wrong bridge state.
        bindBridge(webview, jsi, urlBuilder.toString())
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar is only ever hidden, never shown again, so it stays hidden for later
                // loads.
                if (newProgress == 100) {
                    progress.visibility = View.GONE
                }
                progress.setProgress(newProgress)
            }
        }

        webview.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Any certificate error cancels the load, and the page does not continue.
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                LogUtils.i("shouldOverrideUrlLoading->>url=${url}")
                // http and https links stay in the WebView with the bridge rebound for the new
                // URL; any other scheme is opened only when AliPayUtils finds the app installed.
                if(url.startsWith("http:") || url.startsWith("https:")){
                    bindBridge(webview, jsi, url)
                    return false
                }
                try {
                    if(AliPayUtils.isAlipayAvilible(this@WebviewActivity)){
                        val intent=Intent("android.intent.action.VIEW",Uri.parse(url))
                        // Request code 101 brings control back through onActivityResult, which
                        // starts the order query.
                        startActivityForResult(intent,101)
                    }
                }catch (e:Exception){

                }
                // The result is true even when nothing is launched or the launch throws, so the
                // WebView never tries to load such a scheme itself.
                return true
            }
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                finishedPage = url?:""
                if(finishedPage.contains("pay")){
                    // Pull-to-refresh is turned off on pay pages and is not turned back on in this
                    // class.
                    swip.isEnabled=false
                }
                super.onPageFinished(view, url)
            }
        }
        webview.loadUrl(urlBuilder.toString())
    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
        ToastUtils.showShort("加载页面失败$failingUrl$description")
    }

    override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {
    }


    override fun onPageFinished(url: String) {
        Log.i(TAG,webview.url.toString())
    // This listener callback also writes finishedPage, just like the WebViewClient does.
    finishedPage=url

    }



    override fun onPageStarted(url: String?, favicon: Bitmap?) {
    Log.i(TAG,"onPageStarted---"+webview.url)
    }

    override fun onExternalPageRequest(url: String?) {

    }



    /**
     * A closed page stops listening, so a later pay result is not counted again here, and stops
     * checking its Alipay order.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        orderTimer?.cancel()
    }

    override fun onBackPressed() {
        if (webview.canGoBack()) {
            // The bridge is set for the URL that goBack will land on, which is worked out before
            // the navigation.
            bindBridge(webview, jsi, MyJavaScriptInterface.backUrl(webview))
            webview.goBack()
        } else {
            finish()
        }
    }

    override fun layoutId(): Int =R.layout.activity_webview
    /**
     * payType is "1" or "2" as mapped in setStatsPay; isSucceed is a var so payFinish can set it
     * after the event arrives.
     */
    data class StartPayData(
        val payType: String,
        val payId: String,
        var isSucceed: Boolean,
        val money: String,
        val payTags: String
    )
}
