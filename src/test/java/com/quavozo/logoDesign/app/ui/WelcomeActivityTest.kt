/*
 * Checks WelcomeActivity's two kinds of start. A first run shows an agreement dialog whose
 * positive button stores isFirst as false and opens MainActivity. A later run skips the dialog and
 * opens MainActivity after its countdown. The dialog's two links open the agreement pages.
 */
package com.quavozo.logoDesign.app.ui

import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.ui.main.MainActivity
import com.quavozo.logoDesign.app.ui.webview.PrivateWebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class WelcomeActivityTest : AppTest() {

    @Test
    fun firstRunAgreementLeadsToMain() {
        val welcome = start(WelcomeActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(false, prefs.getValue("isFirst", true))
        assertEquals(MainActivity::class.java.name, startedClass(welcome))
    }

    @Test
    fun laterRunCountsDownToMain() {
        prefs.saveValue("isFirst", false)
        val welcome = start(WelcomeActivity::class.java)
        assertNull(ShadowDialog.getLatestDialog())
        // ShadowLog keeps every log line, so these asserts check the calls a later run makes while
        // starting.
        assertEquals(listOf("start", "active"), ShadowLog.getLogsForTag("LBStat").map { it.msg })
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg == "register app com.quavozo.logoDesign" })
        // Nothing is started at 2 s and MainActivity is started by 3 s, so the countdown ends
        // between 2 and 3 s of main-looper time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(started(welcome))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, startedClass(welcome))
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val welcome = start(WelcomeActivity::class.java)
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.linkTextView)
        val spans = (text.text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).map { s.getSpanStart(it) to it } }
        assertEquals(listOf(19, 26), spans.map { it.first })
        // The spans are clicked in text order, so the span at 26 opens toPrivateWeb's page and the
        // span at 19 opens toProtocalWeb's page.
        spans.forEach { it.second.onClick(text) }
        // the last one opened comes first
        listOf("https://site.example/app/privacy.html", "https://site.example/terms.html").forEach {
            val intent = started(welcome)!!
            assertEquals(PrivateWebviewActivity::class.java.name, intent.component?.className)
            assertEquals(it, intent.getStringExtra("url"))
        }
    }
}
