/*
 * Shows the home screen, where one button opens WebviewActivity with a relative path in the "url"
 * extra.
 */
package com.quavozo.logoDesign.app.ui.home

import android.content.Intent
import android.os.Bundle

import androidx.databinding.ViewDataBinding

import com.aleyn.mvvm.base.BaseFragment
import com.aleyn.mvvm.base.NoViewModel
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

/**
 * 首页
 */
class HomeFragment : BaseFragment<NoViewModel, ViewDataBinding>() {

    override fun layoutId(): Int = R.layout.frag_home

    override fun initView(savedInstanceState: Bundle?) {
        // view!! needs the fragment's view to exist already, so this relies on initView running
        // after the layout is inflated.
        val btn=view!!.findViewById<QMUIRoundButton>(R.id.btnCreate)
        btn.onClick {
            activity?.startActivity(Intent(activity, WebviewActivity::class.java).putExtra("url","/app/logo_design/#/"))
        }

    }
}
