/*
 * Shared test support for the app's tests. TestServer answers the app's API from a local server
 * and records each request. latestDialogAction finds a text inside the latest dialog. AppTest
 * gives each test a clean app plus helpers that start activities, idle the main looper, tap, wait,
 * read toasts and started intents, and fake a logged-in user. Tests set the TestServer answers
 * first, then start a screen and drive it.
 */
package com.quavozo.logoDesign

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.Utils
import com.quavozo.logoDesign.app.utils.SharedPreferencesUtil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.util.concurrent.TimeUnit

/** The app's own API answered by a local server of the tests; each test sets the answers it needs. */
object TestServer {
    /**
     * Filled on the server's threads and read by the tests, hence the synchronized blocks.
     */
    val requests = mutableListOf<RecordedRequest>()
    /**
     * Read at each request, so reset can swap the answer between requests within one test.
     */
    var answer: (RecordedRequest) -> MockResponse = { MockResponse().setResponseCode(404) }
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(requests) { requests.add(request) }
                return answer(request)
            }
        }
        // Starting the server and setting api.base_url happen on the first use of TestServer.
        // freshApp resets it before every test, so the property is set before any screen starts.
        start()
        System.setProperty("api.base_url", url("/api/v1/").toString())
    }

    fun reset(answer: (RecordedRequest) -> MockResponse) {
        synchronized(requests) { requests.clear() }
        this.answer = answer
    }

    fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)
}

/** The view of the latest dialog that shows this text, such as one of its actions. */
fun latestDialogAction(text: String): View {
    fun find(view: View): View? = when {
        view is TextView && view.text.toString() == text -> view
        // Searches depth first in child order, so the first match wins when the text appears
        // twice.
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    // Throws when no dialog is showing or when none of its views has exactly this text.
    return find(ShadowDialog.getLatestDialog().window!!.decorView)!!
}

/** Each test starts with a fresh application, empty preferences and no EventBus subscribers. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs = SharedPreferencesUtil()

    @Before
    fun freshApp() {
        Utils.init(app)
        SPStaticUtils.clear()
        // Requests that a test did not plan for get a 404 and so fail.
        TestServer.reset { MockResponse().setResponseCode(404) }
    }

    @After
    fun unregisterSubscribers() {
        // The field is private to EventBus and read by reflection. Its keys are copied into a list
        // before unregistering, because unregister removes entries from that same map.
        val field = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (field.get(EventBus.getDefault()) as Map<*, *>).keys.toList().forEach { EventBus.getDefault().unregister(it) }
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    fun idle() = ShadowLooper.idleMainLooper()

    /** A click as a user makes it: QMUI's onClick drops clicks within 200 ms of the last one. */
    fun tap(view: View) {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        view.performClick()
        idle()
    }

    /** Lets the main thread and the network run until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        // Runs up to 1000 rounds of idle plus a 10 ms sleep, about 10 s; the sleep lets the server
        // and network threads answer.
        repeat(1000) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not reached")
    }

    /** The text of the latest toast; ToastUtils shows its text in a view of its own. */
    fun toast(): String? {
        idle()
        return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /** Taps the action of the latest dialog that shows this text. */
    fun dialogAction(text: String) = tap(latestDialogAction(text))

    /** Back goes back in the page's history while it has one, then closes the screen. */
    fun assertBackWalksHistory(activity: Activity, web: ShadowWebView) {
        // Two entries make canGoBack true, so the first back press goes back instead of closing
        // the screen.
        web.pushEntryToHistory("a")
        web.pushEntryToHistory("b")
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        web.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next intent and
     * gets null once all are taken.
     */
    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun startedClass(activity: Activity): String? = started(activity)?.component?.className

    /**
     * Writes the same keys a successful phone login saves, as LoginActivityTest checks; vip_level
     * defaults to 0.
     */
    fun logIn(vipLevel: Int = 0) {
        prefs.saveValue("is_login", true)
        prefs.saveValue("token", "tok-1")
        prefs.saveValue("user_no", "100001")
        prefs.saveValue("vip_level", vipLevel)
    }
}
