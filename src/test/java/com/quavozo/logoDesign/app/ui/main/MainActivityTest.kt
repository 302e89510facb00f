/*
 * Exercises the main screen as a host for three bottom-bar tabs, which are hidden and shown rather
 * than replaced. It also covers the storage permission request started on launch, back handling
 * shared with the template web page, and EventBus events that hide the bar or return to the home
 * tab. The select helper sets the bar's selected item and idles the main looper so the fragment
 * transaction commits. shown lists which app fragments are visible. Permission tests answer the
 * request by driving the library's transparent UtilsTransActivity directly, then press a button in
 * the dialog that follows the denial.
 */
package com.quavozo.logoDesign.app.ui.main

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.blankj.utilcode.util.UtilsTransActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.event.GoHomeEvent
import com.quavozo.logoDesign.app.event.ShowTabbarEvent
import com.quavozo.logoDesign.app.ui.home.HomeFragment
import com.quavozo.logoDesign.app.ui.me.MeFragment
import com.quavozo.logoDesign.app.ui.template.TemplateFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    private fun MainActivity.bar() = findViewById<BottomNavigationView>(R.id.design_navigation_view)

    private fun MainActivity.select(item: Int) {
        bar().selectedItemId = item
        idle()
    }

    /**
     * Only fragments whose class lives in the app's own package count, so library fragments never
     * enter the comparison. Hidden tabs are filtered out, leaving the one visible tab.
     */
    private fun MainActivity.shown() = supportFragmentManager.fragments.filter { !it.isHidden && it.javaClass.name.startsWith("com.quavozo") }.map { it.javaClass }

    @Test
    fun bottomBarSwitchesTheThreeTabs() {
        val main = start(MainActivity::class.java)
        assertEquals(listOf(HomeFragment::class.java), main.shown())
        main.select(R.id.item_bottom_2)
        assertEquals(listOf(TemplateFragment::class.java), main.shown())
        main.select(R.id.item_bottom_3)
        assertEquals(listOf(MeFragment::class.java), main.shown())
        main.select(R.id.item_bottom_1)
        assertEquals(listOf(HomeFragment::class.java), main.shown())
        // Four selections, with Home chosen twice, still leave three app fragments. So returning
        // to a tab reuses its hidden instance instead of adding another.
        assertEquals(3, main.supportFragmentManager.fragments.count { it.javaClass.name.startsWith("com.quavozo") })
    }

    @Test
    fun recreationKeepsOneOfEachTabAndOneShown() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().select(R.id.item_bottom_3)
        // Template was never selected, so after recreation only Home and Me exist. The restored
        // fragments are not duplicated by the new activity adding Home again, and just one of them
        // is visible.
        controller.recreate()
        idle()
        val tabs = controller.get().supportFragmentManager.fragments.filter { it.javaClass.name.startsWith("com.quavozo") }
        assertEquals(listOf(HomeFragment::class.java, MeFragment::class.java), tabs.map { it.javaClass })
        assertEquals(1, controller.get().shown().size)
    }

    @Test
    fun aClosedMainScreenNoLongerTakesEvents() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.pause().stop().destroy()
        // Destroying the activity must unregister it from the default bus; otherwise later posts
        // would still reach a closed screen.
        assertFalse(EventBus.getDefault().isRegistered(controller.get()))
    }

    /**
     * Builds UtilsTransActivity from the permission intent MainActivity started on launch. The
     * request it makes must ask for exactly external storage read and write. Both are answered as
     * denied, and idling lets the denial dialog appear.
     */
    private fun deny(request: Intent) {
        val trans = Robolectric.buildActivity(UtilsTransActivity::class.java, request).setup().get()
        val asked = shadowOf(trans).lastRequestedPermission
        assertEquals(listOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"), asked.requestedPermissions.toList())
        trans.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        idle()
    }

    @Test
    fun storagePermissionDenialOffersToAskAgain() {
        val main = start(MainActivity::class.java)
        // started(main)!! consumes the launch-time permission request, so the startedClass check
        // below sees only what the dialog button started.
        deny(started(main)!!)
        // Confirming in the denial dialog launches UtilsTransActivity again, repeating the
        // request.
        dialogAction("确定")
        assertEquals(UtilsTransActivity::class.java.name, startedClass(main))
        val other = start(MainActivity::class.java)
        deny(started(other)!!)
        dialogAction("取消")
        assertEquals("权限被拒绝,可能导致部分功能无法使用", toast())
        // Cancelling only toasts. Whatever else may have been started, it is not a new permission
        // request.
        assertNull(startedClass(other)?.takeIf { it == UtilsTransActivity::class.java.name })
    }

    @Test
    fun backGoesBackInTheTemplatePageFirstThenToasts() {
        val main = start(MainActivity::class.java)
        main.select(R.id.item_bottom_2)
        val template = main.supportFragmentManager.fragments.filterIsInstance<TemplateFragment>().single()
        val web = shadowOf(template.requireView().findViewById<android.webkit.WebView>(R.id.webview))
        // The app's query parameters are cut off, so only the web app's template route is
        // compared.
        assertEquals("https://h5app.example/app/logo_design/#/template", web.lastLoadedUrl.substringBefore("?"))
        web.pushEntryToHistory("https://h5app.example/app/logo_design/#/template")
        web.pushEntryToHistory("https://h5app.example/app/logo_design/#/template/2")
        main.onBackPressed()
        // With two history entries, back is spent on one WebView goBack, and no exit toast
        // appears.
        assertEquals(1, web.goBackInvocations)
        assertNull(toast())
        // a hidden template page keeps its history to itself
        web.pushEntryToHistory("https://h5app.example/app/logo_design/#/template/3")
        main.select(R.id.item_bottom_1)
        main.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        // With Home shown, back ignores the hidden page's history and shows the
        // press-again-to-exit toast instead.
        assertEquals("再按一次退出程序", toast())
    }

    @Test
    fun eventsShowHideTheBarAndGoHome() {
        val main = start(MainActivity::class.java)
        main.select(R.id.item_bottom_3)
        EventBus.getDefault().post(ShowTabbarEvent(false))
        idle()
        assertEquals(View.GONE, main.bar().visibility)
        EventBus.getDefault().post(ShowTabbarEvent(true))
        idle()
        assertEquals(View.VISIBLE, main.bar().visibility)
        EventBus.getDefault().post(ShowTabbarEvent(false))
        EventBus.getDefault().post(GoHomeEvent())
        idle()
        // GoHomeEvent shows the bar again even though the last ShowTabbarEvent hid it. It also
        // switches to Home and checks the first bar item.
        assertEquals(View.VISIBLE, main.bar().visibility)
        assertEquals(listOf(HomeFragment::class.java), main.shown())
        assertTrue(main.bar().menu.getItem(0).isChecked)
    }
}
