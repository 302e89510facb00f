/*
 * Connects JavaScript on a web page to the hosting Activity. Methods marked @JavascriptInterface
 * read and write the stored token, open native screens, post EventBus events for the tab bar and
 * home, and pass parsed order data to a WebviewActivity. JSON arguments are parsed with Gson into
 * the nested data classes. bindFor in the companion must run before a page loads, so that only
 * https pages on the given site see the bridge as "android". backUrl reads the history entry just
 * behind the current one.
 */
package com.quavozo.logoDesign.app.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.event.GoHomeEvent
import com.quavozo.logoDesign.app.event.ShowTabbarEvent
import com.quavozo.logoDesign.app.ui.login.WXLoginActivity
import com.quavozo.logoDesign.app.ui.main.MainActivity
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import unnamed.Base642Bitmap
import unnamed.savePicPhone

class MyJavaScriptInterface(val context: Activity) {

    /**
     * Time in milliseconds of the last accepted callNativePay; it starts at 0, so the first call
     * passes the two-second check.
     */
    private var mPressedTime:Long=0
    @JavascriptInterface
    fun getToken(data: String): String {
        // Returns "" when no token is stored, and the data argument is not read; the log records
        // only whether a token exists.
        val token = SharedPreferencesUtil().getValue("token", "").toString()
        LogUtils.i("MyJavaScriptInterface--getToken-> hasToken=${token.isNotEmpty()}")
        return token
    }

    @JavascriptInterface
    fun userAgreement(data: String){
        // The cast throws ClassCastException when the host is not a LogoBaseActivity; when it
        // succeeds, context is smart-cast for the next line.
        context as LogoBaseActivity<*, *>
        context.toProtocalWeb()
    }

    @JavascriptInterface
    fun privacyAgreement(data: String){
        context as LogoBaseActivity<*, *>
        context.toPrivateWeb()
    }

    @JavascriptInterface
    fun setToken(data: String) {
        LogUtils.i("MyJavaScriptInterface-- setToken")
        SharedPreferencesUtil().saveValue("token", data)
    }

    @JavascriptInterface
    fun createPayOrder(json : String){
        LogUtils.i("MyJavaScriptInterface-- createPayOrder->：${json}'")
        // "undefined" catches the string a page produces when it passes an undefined value.
        if(json.isEmpty() || json == "undefined"){
            ToastUtils.showLong("订单信息为空")
        }else{
            // The JSON keys must match the H5PayOrderData property names, because Gson maps fields
            // by name.
            val data : H5PayOrderData = Gson().fromJson(json,H5PayOrderData::class.java)
            // Only a WebviewActivity keeps the order data, while any host can still reach the pay
            // step below.
            if(context is WebviewActivity){
                context.wxOrderData = data
            }
            // Only payType 1 starts WeiXinUtils.wxPay, on an IO coroutine so the bridge thread is
            // not blocked; any other payType stops after the order is stored.
            if(data.payType == 1){
                GlobalScope.launch(Dispatchers.IO) {
                    WeiXinUtils(context).wxPay(data)
                }
            }
        }
    }
    @JavascriptInterface
    fun callNativePay(data: String)
    {
        // If calls arrive at 10000 and 11500 ms, the gap is 1500, so the second call is ignored;
        // mPressedTime moves only when a call is accepted.
        val currentTime=System.currentTimeMillis()
        // Ignore repeated calls within two seconds
        if(currentTime-mPressedTime>2000)
        {
            // Sets jump_status to "3" before opening the pay page; goToLogin sets it to "0".
            SharedPreferencesUtil().saveValue("jump_status", "3")
            mPressedTime=currentTime
            context.startActivity(Intent(context, WebviewActivity::class.java).putExtra("url", "/app/logo_design/#/pay"))
        }
    }
    //跳转到登录页面
    @JavascriptInterface
    fun goToLogin(param:String) {
        LogUtils.i("MyJavaScriptInterface--goToLogin-> '$param")
        SharedPreferencesUtil().saveValue("jump_status", "0")
        // FLAG_ACTIVITY_SINGLE_TOP reuses a login activity that is already on top instead of
        // stacking another one.
        context.startActivity(Intent(context, WXLoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    @JavascriptInterface
    fun goToWebview(param:String) {
        LogUtils.i("MyJavaScriptInterface--goToWebview-> $param'")
    }
    @JavascriptInterface
    fun hideTabbar(data: String) {
        // Only a MainActivity host hides the tab bar, whereas showTabbar posts its event whatever
        // the host is.
        if(context is MainActivity){
            EventBus.getDefault().post(ShowTabbarEvent(isShow = false))
        }

        val token= SharedPreferencesUtil().getValue("token", "").toString()
        LogUtils.i("MyJavaScriptInterface--getToken-> hasToken=${token.isNotEmpty()}")
    }
    @JavascriptInterface
    fun showTabbar(data: String) {
        EventBus.getDefault().post(ShowTabbarEvent(isShow = true))
    }
    @JavascriptInterface
    fun goHome(data: String) {
        // The WebviewActivity closes first, and then GoHomeEvent goes to the subscribers for the
        // home screen.
        if(context is WebviewActivity){
            context.finish()
        }
        EventBus.getDefault().post(GoHomeEvent())
    }

    @JavascriptInterface
    fun goBack(data: String) {
        if(context is WebviewActivity){
            context.finish()
        }
    }

    @JavascriptInterface
    fun finishH5Act(){

    }

    @JavascriptInterface
    fun appSetOrderNum(data : String){
        // The parsed order is stored on the WebviewActivity as aliOrderdata; other hosts parse the
        // data and discard it.
        val orderData : OrderData = Gson().fromJson(data,OrderData::class.java)
        LogUtils.i("MyJavaScriptInterface-- setOrderId：->$data'")
        if(context is WebviewActivity){
            context.aliOrderdata = orderData
        }

    }

    @JavascriptInterface
    fun downloadBase64(data : String){
        LogUtils.i("MyJavaScriptInterface-- downloadBase64：->${data.length}'")
        val class64Data : Base64data = Gson().fromJson(data,Base64data::class.java)

        val bitmap : Bitmap? = Base642Bitmap(class64Data.base64)
        // A null bitmap and a failed savePicPhone both lead to the same failure toast.
        if(bitmap != null && savePicPhone(context, bitmap)){
            ToastUtils.showLong("保存成功")
        }else{
            ToastUtils.showLong("保存失败")
        }
    }


    companion object {
        /**
         * Before [web] loads [url]: binds [bridge] as "android" when the url is https on [site] or
         * one of its subdomains, and unbinds it for any other page.
         */
        fun bindFor(web: WebView, bridge: MyJavaScriptInterface, url: String?, site: String) {
            // A null url is parsed as "", which has no host, so the bridge is removed.
            val uri = Uri.parse(url ?: "")
            // A URL with no host never matches. The host is lowercased so case differences still
            // match, and the leading dot keeps a host such as "not$site" from matching.
            val host = uri.host?.lowercase()
            if ("https".equals(uri.scheme, ignoreCase = true) && host != null && (host == site || host.endsWith(".$site"))) {
                web.addJavascriptInterface(bridge, "android")
            } else {
                web.removeJavascriptInterface("android")
            }
        }

        /** The url of the page that goBack returns [web] to. */
        fun backUrl(web: WebView): String? =
            web.copyBackForwardList().let { it.getItemAtIndex(it.currentIndex - 1)?.url }
    }

    /**
     * The property names must match the keys in the page's JSON, so renaming one breaks the Gson
     * mapping.
     */
    data class H5PayOrderData(
        val apiVersion : String,
        val disType : String,
        val issue_order : String,
        val payType : Int,
        val productId : String,
        val reduction : String,
        val vipType : Int
    )

    data class Base64data(
        val type :String,
        val base64 : String = ""
    )

    data class OrderData(
        val order_no : String,
        var token : String = ""
    )
}
