/*
 * Drives the real app in Robolectric from its launcher entry. start() runs the welcome screen,
 * takes any first-run agreement and follows the intent it starts into the main screen. When
 * login.phone is set, start() hands on to logIn, which goes on to pay. All steps share tap,
 * waitFor and save: tap and waitFor idle the main looper so posted work and network answers get
 * handled, and save writes each screen into the out folder. Network calls reach whatever server
 * api.base_url names, so each waitFor depends on that server's answers.
 */
package com.quavozo.logoDesign

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quavozo.logoDesign.app.ui.login.LoginActivity
import com.quavozo.logoDesign.app.network.request.PayNetWork
import com.quavozo.logoDesign.app.ui.main.MainActivity
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity
import com.quavozo.logoDesign.app.utils.MyJavaScriptInterface
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Starts the app as a launcher would: resolves the MAIN/LAUNCHER activity of the manifest, starts
 * it, lets its first screen run on and writes a PNG of each screen it reaches to target/screens.
 * Run with `mvn -Pstart test` (see README); it is not one of the tests.
 *
 * With -Dapi.base_url pointing at the API server's stand-in, -Dlogin.phone=… then asks it for a
 * code on the phone login screen, and -Dlogin.phone=… -Dlogin.code=… (the code the stand-in
 * printed) logs in, shows the Me tab and makes the pay page's calls as its web page would: a
 * WeChat pay order, then an Alipay order checked after the Alipay app's return.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    private val out = File("target/screens").apply { mkdirs() }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val welcome = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        save(welcome.window.decorView, "1-welcome")
        // a first run shows the agreement: the launcher agrees, as a user starting the app would
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.let {
            save(it.window!!.decorView, "2-welcome-agreement")
            it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Three seconds of main-looper time covers the welcome screen's wait. On a later run the
        // next screen starts only after that countdown, as WelcomeActivityTest shows.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // nextStartedActivity removes the intent it returns, and main is built from that same
        // intent, so its extras come along.
        val next = shadowOf(welcome).nextStartedActivity
        println("WelcomeActivity opened ${next.component?.className}")
        @Suppress("UNCHECKED_CAST")
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        save(main.window.decorView, "3-main")
        System.getProperty("login.phone")?.let { logIn(it, System.getProperty("login.code")) }
    }

    private fun logIn(phone: String, code: String?) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        // Without login.code the run ends once the label starts its countdown, which happens only
        // after the send has succeeded.
        if (code == null) {
            tap(login.findViewById(R.id.sendVerifyCode))
            val label = login.findViewById<TextView>(R.id.sendVerifyCode)
            waitFor { label.text.endsWith("秒重新发送") }
            save(login.window.decorView, "4-login-code-sent")
            return
        }
        login.findViewById<EditText>(R.id.etVerifyCode).setText(code)
        // The agreement box must be ticked; otherwise the login screen refuses before sending any
        // request.
        login.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        tap(login.findViewById(R.id.btnLogin))
        waitFor { login.isFinishing }
        // A fresh MainActivity is built rather than the one the login screen started, and
        // item_bottom_3 is selected before the screenshot.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.design_navigation_view).selectedItemId = R.id.item_bottom_3
        save(main.window.decorView, "5-me-logged-in")
        pay()
    }

    private fun pay() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebviewActivity::class.java).putExtra("url", "/app/logo_design/#/pay")
        val page = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
        val bridge = shadowOf(page.findViewById<WebView>(R.id.webview)).getJavascriptInterface("android") as MyJavaScriptInterface
        // These fields are sent as the page would send them; waitFor then holds until the activity
        // stores the answer in wxBeforePayData.
        bridge.createPayOrder("""{"apiVersion":"1","disType":"30","issue_order":"0","payType":1,"productId":"0003","reduction":"0","vipType":1}""")
        waitFor { page.wxBeforePayData != null }
        println("WeChat pay: order ${page.wxBeforePayData?.payId} handed to the WeChat SDK")
        val token = bridge.getToken("")
        // runBlocking waits on the test thread for the order, sending the token the bridge
        // reports.
        val order = runBlocking { PayNetWork.instance.aliPay(mapOf("vip_type" to "2", "pay_type" to "2", "token" to token)) }
        println("Alipay: order ${order.data.order_no}, pay_form ${order.data.pay_form}")
        bridge.appSetOrderNum("""{"order_no":"${order.data.order_no}","token":"$token"}""")
        // Called directly in place of the return from the other app. The dialog it opens is saved
        // and then confirmed, and confirming finishes the page.
        page.AliPayqueryOrderDialog()
        ShadowLooper.idleMainLooper()
        save(ShadowDialog.getLatestDialog().window!!.decorView, "6-alipay-returned")
        tap(latestDialogAction("确定"))
        waitFor { page.isFinishing }
        println("Alipay: order check says ${ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text}")
    }

    private fun tap(view: View) {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        view.performClick()
    }

    /**
     * Runs up to 500 rounds of idle plus a 20 ms sleep, about 10 s plus the time the idles take.
     * The sleep gives the real network threads time to answer.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("the app did not get there; is the API stand-in running at api.base_url?")
    }

    private fun save(view: View, name: String) {
        ShadowLooper.idleMainLooper()
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        // With the configured 360x640 dp at xhdpi, the decor view is 720x1280 px, and native
        // graphics mode lets draw produce real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(out, "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
    }
}
