/*
 * Checks the settings screen. Logout sits behind a confirmation dialog, clears the saved user and
 * opens the login chooser. The agreement entries open their pages, and the exit button is hidden
 * when nobody is logged in.
 */
package com.quavozo.logoDesign.app.ui.me

import android.view.View
import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.ui.login.WXLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class SettingActivityTest : AppTest() {

    @Test
    fun logoutClearsTheUserAndOpensTheLoginChooser() {
        logIn()
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val settings = controller.get()
        val exit = settings.findViewById<View>(R.id.exit)
        assertEquals(View.VISIBLE, exit.visibility)
        tap(exit)
        dialogAction("确定")
        // The defaults differ from the expected values, so a removed key would fail these checks.
        // Logout must write is_login false, an empty token and jump_status 1.
        assertEquals(false, prefs.getValue("is_login", true))
        assertEquals("", prefs.getValue("token", "x"))
        assertEquals("1", prefs.getValue("jump_status", ""))
        assertEquals(WXLoginActivity::class.java.name, startedClass(settings))
        controller.pause().stop().restart().start().resume()
        // The exit button's visibility is recomputed when the screen returns to the front, so it
        // is gone once the user is logged out.
        assertEquals(View.GONE, exit.visibility)
    }

    @Test
    fun agreementPagesAndNoLogoutWhenLoggedOut() {
        val settings = start(SettingActivity::class.java)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.exit).visibility)
        tap(settings.findViewById(R.id.itemAccunt))
        assertEquals("https://site.example/terms.html", started(settings)?.getStringExtra("url"))
        tap(settings.findViewById(R.id.itemPrivacy))
        assertEquals("https://site.example/app/privacy.html", started(settings)?.getStringExtra("url"))
    }
}
