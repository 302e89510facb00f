/*
 * Shows a fixed page title and the app version name from AppInfo with a "v" prefix, so a version
 * of 1.2.0 reads "v1.2.0". It loads no data, so initData is empty.
 */
package com.quavozo.logoDesign.app.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.aleyn.mvvm.base.NoViewModel
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import util.AppInfo

class AboutUsActivity : LogoBaseActivity<NoViewModel, ViewDataBinding>() {
    override val layId: Int
        get() = R.layout.activity_about_us

    /**
     * The lint warning is silenced because the version text is built by concatenation instead of a
     * string resource.
     */
    @SuppressLint("SetTextI18n")
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        setTitleText("关于我们")

        findViewById<TextView>(R.id.tvVersion).text = "v" + AppInfo.getVersionName()
    }

    override fun initData() {

    }
}
