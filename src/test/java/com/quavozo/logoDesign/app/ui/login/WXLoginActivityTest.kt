/*
 * Drives the login chooser through Robolectric. Both login buttons depend on the agreement
 * checkbox: until it is ticked they only toast and start nothing. Once it is ticked, the phone
 * option opens LoginActivity and finishes the chooser, and the WeChat option goes on to check
 * whether a WeChat client is installed. The last test clicks each link span in the agreement text
 * and reads the page URL that the click launches.
 */
package com.quavozo.logoDesign.app.ui.login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.CheckBox
import android.widget.TextView
import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WXLoginActivityTest : AppTest() {

    @Test
    fun choosesPhoneLoginOnceAgreed() {
        val chooser = start(WXLoginActivity::class.java)
        tap(chooser.findViewById(R.id.tvHaveAccount))
        assertEquals("请同意服务条款和隐私协议", toast())
        assertNull(started(chooser))
        chooser.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        tap(chooser.findViewById(R.id.tvHaveAccount))
        assertEquals(LoginActivity::class.java.name, startedClass(chooser))
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun weChatLoginNeedsAgreementAndTheWeChatApp() {
        val chooser = start(WXLoginActivity::class.java)
        tap(chooser.findViewById(R.id.btnWexinLogin))
        assertEquals("请同意服务条款和隐私协议", toast())
        assertFalse(chooser.isFinishing)
        chooser.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        tap(chooser.findViewById(R.id.btnWexinLogin))
        // With the box ticked the WeChat flow gets past the agreement check, but here it stops at
        // the toast for a missing WeChat client.
        assertEquals("您还未安装微信客户端", toast())
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val chooser = start(WXLoginActivity::class.java)
        val text = chooser.findViewById<TextView>(R.id.tvLinkView)
        val spanned = text.text as Spanned
        val spans = spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
        // The text carries exactly two clickable spans: characters 6 to 12, and 13 to the end.
        // getSpans returns them in that order, so the first click below is the 6–12 span.
        assertEquals(listOf(6 to 12, 13 to spanned.length), spans.map { spanned.getSpanStart(it) to spanned.getSpanEnd(it) })
        spans.forEach { it.onClick(text) }
        // Successive started() calls return successive launches. So the span at 6 to 12 opened the
        // privacy page, and the span from 13 to the end opened the terms page.
        assertEquals("https://site.example/app/privacy.html", started(chooser)?.getStringExtra("url"))
        assertEquals("https://site.example/terms.html", started(chooser)?.getStringExtra("url"))
    }
}
