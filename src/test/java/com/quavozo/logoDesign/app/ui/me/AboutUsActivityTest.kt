/*
 * Checks that the about screen shows the version name prefixed with v, and that the QMUI top bar's
 * back button finishes the activity.
 */
package com.quavozo.logoDesign.app.ui.me

import android.widget.TextView
import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AboutUsActivityTest : AppTest() {

    @Test
    fun showsTheVersionAndGoesBack() {
        val about = start(AboutUsActivity::class.java)
        assertEquals("v1.0.0", about.findViewById<TextView>(R.id.tvVersion).text.toString())
        tap(about.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back))
        assertTrue(about.isFinishing)
    }
}
