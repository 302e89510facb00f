/*
 * Tests the Me tab inside MainActivity. It covers the logged-out and logged-in header, and
 * pull-to-refresh, which fetches the user from TestServer and stores it in prefs. It covers
 * entries that either open their screens or, when logged out, record a jump_status value and open
 * login. It also covers the app-market review link and clearing cached logos. meTab starts the
 * main screen, switches to the third tab and keeps the activity in main so launches can be read
 * from it. Refreshes are fired by calling the SwipeRefreshLayout listener directly. crashesWhile
 * collects failures on any thread when an answer arrives late or reports an expired session.
 */
package com.quavozo.logoDesign.app.ui.me

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Environment
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.TestServer
import com.quavozo.logoDesign.app.ui.login.WXLoginActivity
import com.quavozo.logoDesign.app.ui.main.MainActivity
import com.quavozo.logoDesign.app.ui.webview.PrivateWebviewActivity
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.io.File

class MeFragmentTest : AppTest() {
    /**
     * Set by meTab; tests read launched intents and results from this activity.
     */
    private lateinit var main: MainActivity

    private fun meTab(): MeFragment {
        main = start(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.design_navigation_view).selectedItemId = R.id.item_bottom_3
        idle()
        // The lookup relies on MainActivity adding each tab with its class name as the tag.
        return main.supportFragmentManager.findFragmentByTag(MeFragment::class.java.name) as MeFragment
    }

    private fun MeFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun MeFragment.refresh() {
        val swip = requireView().findViewById<SwipeRefreshLayout>(R.id.swip)
        // mListener is a private field of SwipeRefreshLayout, read by reflection so onRefresh can
        // be called without a swipe gesture. A rename of that field in the library breaks every
        // refresh here.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swip) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun MeFragment.tapItem(id: Int) = tap(requireView().findViewById(id))

    @Test
    fun loggedOutHeaderAsksToLogIn() {
        val me = meTab()
        assertEquals("点击登录", me.text(R.id.tvNickname))
        assertEquals("ID：登录后显示", me.text(R.id.tvID))
        me.tapItem(R.id.headLayout)
        val login = shadowOf(main).nextStartedActivityForResult
        assertEquals(WXLoginActivity::class.java.name, login.intent.component?.className)
        // The header opens the login chooser for a result, with request code 202.
        assertEquals(202, login.requestCode)
    }

    @Test
    fun loggedInHeaderShowsTheSavedUser() {
        logIn(vipLevel = 2)
        val me = meTab()
        // With vip_level 2 the nickname line shows the member label for that level rather than a
        // name. The ID comes from the saved user.
        assertEquals("终身会员", me.text(R.id.tvNickname))
        assertEquals("100001", me.text(R.id.tvID))
    }

    @Test
    fun pullToRefreshLoadsTheUserWhenLoggedIn() {
        val me = meTab()
        me.refresh()
        assertEquals("请登录", toast())
        // Logged out, refresh only toasts and sends no request.
        assertTrue(TestServer.requests.isEmpty())
        logIn()
        TestServer.reset { TestServer.json("""{"code":200,"message":"ok","data":{"name":"a","nickname":"a","user_no":"100001","vip_level":1,"avatar":""}}""") }
        me.refresh()
        // The answer is handled off the main thread, so the test polls until the header shows the
        // label for the returned vip_level 1.
        waitUntil { me.text(R.id.tvNickname) == "包月会员" }
        // The token saved by logIn goes out as the token query parameter, and the returned level
        // is written back to prefs.
        assertEquals("tok-1", TestServer.requests.single().requestUrl!!.queryParameter("token"))
        assertEquals(1, prefs.getValue("vip_level", 0))
    }

    /** What went uncaught on any thread, as it would end the app, while the block ran and just after. */
    private fun crashesWhile(block: () -> Unit): List<Throwable> {
        // Synchronized because the handlers run on whichever thread failed, possibly several at
        // once.
        val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
        val record = Thread.UncaughtExceptionHandler { _, e -> crashes.add(e) }
        // The current thread's own handler, saved for restoring. This local shadows the activity
        // field of the same name.
        val main = Thread.currentThread().uncaughtExceptionHandler
        val default = Thread.getDefaultUncaughtExceptionHandler()
        Thread.currentThread().uncaughtExceptionHandler = record
        Thread.setDefaultUncaughtExceptionHandler(record)
        try {
            block()
            // The pause gives work on other threads time to fail after the block returns, and
            // idling runs anything it posted to the main looper.
            Thread.sleep(200)
            idle()
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = main
            Thread.setDefaultUncaughtExceptionHandler(default)
        }
        return crashes
    }

    @Test
    fun refreshAnsweredAfterTheScreenClosedIsOnlySaved() {
        logIn()
        // The latch holds back the server's answer until the activity is destroyed, so the
        // response lands on a closed screen.
        val answer = CountDownLatch(1)
        TestServer.reset {
            // Runs on the server's thread and blocks only this request.
            answer.await()
            TestServer.json("""{"code":200,"message":"ok","data":{"name":"a","nickname":"a","user_no":"100001","vip_level":1,"avatar":""}}""")
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.design_navigation_view).selectedItemId = R.id.item_bottom_3
        idle()
        (controller.get().supportFragmentManager.findFragmentByTag(MeFragment::class.java.name) as MeFragment).refresh()
        controller.pause().stop().destroy()
        assertEquals(emptyList<Throwable>(), crashesWhile {
            answer.countDown()
            // A crash-free run that still saves vip_level 1 shows that the late answer is stored
            // without touching the destroyed views.
            waitUntil { prefs.getValue("vip_level", 0) == 1 }
        })
    }

    @Test
    fun refreshOfAnExpiredSessionOnlyLogsOut() {
        logIn()
        val me = meTab()
        // Code 11004 marks an expired login. The refresh must clear is_login and open the login
        // chooser without anything failing on any thread.
        TestServer.reset { TestServer.json("""{"code":11004,"message":"登录已过期","data":null}""") }
        assertEquals(emptyList<Throwable>(), crashesWhile {
            me.refresh()
            waitUntil { prefs.getValue("is_login", true) == false }
        })
        assertEquals(WXLoginActivity::class.java.name, startedClass(main))
    }

    @Test
    fun loggedOutEntriesRememberWhereToGoAfterLogin() {
        val me = meTab()
        mapOf(R.id.itemVIP to "/app/logo_design/#/pay", R.id.itemFile to "/app/logo_design/#/library").forEach { (item, url) ->
            me.tapItem(item)
            val next = started(main)!!
            assertEquals(WebviewActivity::class.java.name, next.component?.className)
            assertEquals(url, next.getStringExtra("url"))
        }
        // Logged out, both entries still open WebviewActivity with a relative route, and
        // jump_status reads 4 after both taps.
        assertEquals("4", prefs.getValue("jump_status", ""))
        me.tapItem(R.id.itemKefu)
        // The customer service and complaint entries need login. Each stores its own jump_status,
        // 5 and 6, then opens the login chooser.
        assertEquals("5", prefs.getValue("jump_status", ""))
        assertEquals(WXLoginActivity::class.java.name, startedClass(main))
        me.tapItem(R.id.itemTousu)
        assertEquals("6", prefs.getValue("jump_status", ""))
        assertEquals(WXLoginActivity::class.java.name, startedClass(main))
    }

    @Test
    fun loggedInEntriesOpenTheirScreens() {
        logIn()
        val me = meTab()
        me.tapItem(R.id.itemKefu)
        // Logged in, customer service leaves exactly one ServiceLaunch log line, whose message
        // starts with startCustomerService.
        assertTrue(ShadowLog.getLogsForTag("ServiceLaunch").single().msg.startsWith("startCustomerService"))
        me.tapItem(R.id.itemTousu)
        val feedback = started(main)!!
        assertEquals(PrivateWebviewActivity::class.java.name, feedback.component?.className)
        assertEquals("https://feedback.example/feedback.html", feedback.getStringExtra("url"))
        me.tapItem(R.id.itemAbout)
        assertEquals(AboutUsActivity::class.java.name, startedClass(main))
        me.tapItem(R.id.itemSetting)
        assertEquals(SettingActivity::class.java.name, startedClass(main))
        // No entry writes jump_status while logged in.
        assertEquals("", prefs.getValue("jump_status", ""))
    }

    @Test
    fun reviewOpensTheMarketWhenThereIsOne() {
        val me = meTab()
        me.tapItem(R.id.itemHaoPing)
        // No activity resolves the market intent yet, so the tap only toasts.
        assertEquals("您的系统中没有安装应用市场", toast())
        val market = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + app.packageName))
        // Registers a resolver for the same market URI built from the package name, so the second
        // tap starts it.
        shadowOf(app.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "market.app"; name = "Market" }
        })
        me.tapItem(R.id.itemHaoPing)
        assertEquals(market.data, started(main)?.data)
    }

    @Test
    fun clearCacheDeletesTheSavedLogos() {
        val folder = File(Environment.getExternalStorageDirectory(), "logo").apply { mkdirs() }
        // 2048 bytes in the logo folder of external storage; 2048 / 1024 gives the 2KB shown as
        // the cache size.
        File(folder, "a_picture.jpg").writeBytes(ByteArray(2048))
        val me = meTab()
        val item = me.requireView().findViewById<QMUICommonListItemView>(R.id.itemCache)
        assertEquals("2KB", item.detailText)
        tap(item)
        dialogAction("确定")
        assertFalse(File(folder, "a_picture.jpg").exists())
        // After confirming, the file is gone and the size is recomputed to 0KB.
        assertEquals("0KB", item.detailText)
    }
}
