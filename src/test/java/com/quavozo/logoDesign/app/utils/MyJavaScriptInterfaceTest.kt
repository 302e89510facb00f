package com.quavozo.logoDesign.app.utils

import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.util.Base64
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.ui.home.HomeFragment
import com.quavozo.logoDesign.app.ui.login.WXLoginActivity
import com.quavozo.logoDesign.app.ui.main.MainActivity
import com.quavozo.logoDesign.app.ui.webview.PrivateWebviewActivity
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.getFileLength
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit

class MyJavaScriptInterfaceTest : AppTest() {

    private fun page(): Pair<WebviewActivity, MyJavaScriptInterface> {
        val page = start(WebviewActivity::class.java, Intent(app, WebviewActivity::class.java).putExtra("url", "/app/logo_design/#/"))
        return page to MyJavaScriptInterface(page)
    }

    @Test
    fun tokenAgreementsAndLoginFromThePage() {
        val (page, bridge) = page()
        bridge.setToken("tok-h5")
        assertEquals("tok-h5", bridge.getToken(""))
        bridge.userAgreement("")
        assertEquals("https://site.example/terms.html", started(page)?.getStringExtra("url"))
        bridge.privacyAgreement("")
        val privacy = started(page)!!
        assertEquals(PrivateWebviewActivity::class.java.name, privacy.component?.className)
        assertEquals("https://site.example/app/privacy.html", privacy.getStringExtra("url"))
        prefs.saveValue("jump_status", "3")
        bridge.goToLogin("")
        assertEquals("0", prefs.getValue("jump_status", ""))
        assertEquals(WXLoginActivity::class.java.name, startedClass(page))
        bridge.goToWebview("/x")
        assertNull(started(page))
    }

    @Test
    fun callNativePayOpensThePayPageOncePerTwoSeconds() {
        val (page, bridge) = page()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        bridge.callNativePay("")
        assertEquals("3", prefs.getValue("jump_status", ""))
        assertEquals("/app/logo_design/#/pay", started(page)?.getStringExtra("url"))
        bridge.callNativePay("")
        assertNull(started(page))
    }

    @Test
    fun goHomeAndGoBackCloseThePage() {
        val main = start(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.design_navigation_view).selectedItemId = R.id.item_bottom_3
        idle()
        val (page, bridge) = page()
        bridge.goHome("")
        idle()
        assertTrue(page.isFinishing)
        assertFalse(main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().isHidden)
        val (other, otherBridge) = page()
        otherBridge.goBack("")
        assertTrue(other.isFinishing)
        otherBridge.appSetOrderNum("""{"order_no":"LD5","token":"tok-1"}""")
        assertEquals("LD5", other.aliOrderdata?.order_no)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun downloadBase64SavesTheImageUnderSdcardLogo() {
        val (_, bridge) = page()
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val json = """{"type":"png","base64":"${Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)}"}"""
        bridge.downloadBase64(json)
        assertEquals("保存成功", toast())
        val saved = File(Environment.getExternalStorageDirectory(), "logo").listFiles()!!.single()
        assertTrue(saved.name.endsWith("_picture.jpg"))
        assertFalse(saved.name, saved.name.contains(":"))
        assertEquals(listOf(0xFF, 0xD8), saved.readBytes().take(2).map { it.toInt() and 0xFF })
        assertFalse(getFileLength() == "0KB")

        File(Environment.getExternalStorageDirectory(), "logo").deleteRecursively()
        File(Environment.getExternalStorageDirectory(), "logo").writeText("not a folder")
        bridge.downloadBase64(json)
        assertEquals("保存失败", toast())
        ShadowToast.reset()
        bridge.downloadBase64("""{"type":"png","base64":""}""")
        assertEquals("保存失败", toast())
    }
}
