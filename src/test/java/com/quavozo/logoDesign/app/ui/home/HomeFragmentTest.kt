/*
 * Checks that the create button on the main screen opens WebviewActivity at the designer's path,
 * which is given without a host.
 */
package com.quavozo.logoDesign.app.ui.home

import com.quavozo.logoDesign.AppTest
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.ui.main.MainActivity
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeFragmentTest : AppTest() {

    @Test
    fun createOpensTheDesigner() {
        val main = start(MainActivity::class.java)
        tap(main.findViewById(R.id.btnCreate))
        val next = started(main)!!
        assertEquals(WebviewActivity::class.java.name, next.component?.className)
        assertEquals("/app/logo_design/#/", next.getStringExtra("url"))
    }
}
