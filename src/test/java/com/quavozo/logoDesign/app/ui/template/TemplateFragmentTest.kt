/*
 * Walks the template tab. Its WebView loads the web app's template route with the app's query
 * parameters and exposes a JavaScript bridge named android, whose context is the main activity.
 * Bridge calls hide and show the bottom bar. back() reports whether the WebView used back to step
 * through its history. Navigating off the web app's host drops the bridge until back returns to a
 * page that gets it again.
 */
package com.quavozo.logoDesign.app.ui.template

import android.view.View
import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.ui.main.MainActivity
import com.quavozo.logoDesign.app.utils.MyJavaScriptInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TemplateFragmentTest : AppTest() {

    @Test
    fun templatePageDrivesTheTabBarAndGoesBack() {
        val main = start(MainActivity::class.java)
        val bar = main.findViewById<BottomNavigationView>(R.id.design_navigation_view)
        bar.selectedItemId = R.id.item_bottom_2
        idle()
        val template = main.supportFragmentManager.fragments.filterIsInstance<TemplateFragment>().single()
        val web = shadowOf(template.requireView().findViewById<WebView>(R.id.webview))
        // app_store is present with an empty value.
        assertEquals("https://h5app.example/app/logo_design/#/template?app_id=0003&app_version=1.0.0" +
                "&platform_version=1&platform=android&app_store=", web.lastLoadedUrl)
        val bridge = web.getJavascriptInterface("android") as MyJavaScriptInterface
        assertEquals(main, bridge.context)
        bridge.hideTabbar("")
        idle()
        assertEquals(View.GONE, bar.visibility)
        bridge.showTabbar("")
        idle()
        assertEquals(View.VISIBLE, bar.visibility)
        // With no history, back() returns false and leaves back handling to the activity.
        assertFalse(template.back())
        web.pushEntryToHistory("https://h5app.example/app/logo_design/#/template")
        web.pushEntryToHistory("https://h5app.example/app/logo_design/#/template/1")
        assertTrue(template.back())
        assertEquals(1, web.goBackInvocations)

        val view = template.requireView().findViewById<WebView>(R.id.webview)
        // False means the WebView loads the off-host page itself; the bridge is removed as it
        // does.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(view, "https://other.example/x"))
        assertNull(web.getJavascriptInterface("android"))
        web.pushEntryToHistory("https://other.example/x")
        assertTrue(template.back())
        // Going back restores the same bridge instance, not a new one.
        assertEquals(bridge, web.getJavascriptInterface("android"))
    }
}
