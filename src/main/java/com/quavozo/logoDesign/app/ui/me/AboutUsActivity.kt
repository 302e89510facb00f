/*
 * Shows an about screen with a top bar titled "关于我们", whose back button finishes the activity. A
 * text view shows the app's version name with a "v" in front, so version name 1.2.0 appears as
 * "v1.2.0". It uses NoViewModel and does no data loading in initData.
 */
package com.quavozo.logoDesign.app.ui.me

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.aleyn.mvvm.base.NoViewModel
import com.blankj.utilcode.util.AppUtils
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUITopBar

class AboutUsActivity : LogoBaseActivity<NoViewModel, ViewDataBinding>() {
    override fun layoutId(): Int = R.layout.activity_about_us

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The title bar sits inside the included layout, so it is looked up through that view. The
        // safe call skips the setup if it is not found.
        findViewById<View>(R.id.include).findViewById<QMUITopBar>(R.id.titleBar)?.apply {
            setTitle("关于我们")
            addLeftBackImageButton().onClick {
                finish()
            }
        }
        findViewById<TextView>(R.id.tvVersion).text = "v" + AppUtils.getAppVersionName()
    }

    override fun initData() {

    }
}
