/*
 * Shows the login choice screen with a title bar, a back button and the agreement text, and lets
 * the user pick phone login or WeChat login only after ticking the agreement checkbox. The phone
 * path opens LoginActivity and closes this screen; the WeChat path closes this screen and hands
 * off to WeiXinUtils. Views come from getter properties that look them up in the set layout.
 */
package com.quavozo.logoDesign.app.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.databinding.ViewDataBinding
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.utils.WeiXinUtils
import com.quavozo.logoDesign.app.widget.CommonUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUITopBar

class WXLoginActivity : LogoBaseActivity<LoginChooseVM, ViewDataBinding>() {
    /**
     * Each getter calls findViewById on every access instead of caching the view.
     */
    private val include get() = findViewById<View>(R.id.include)
    private val tvHaveAccount get() = findViewById<View>(R.id.tvHaveAccount)
    private val checkAgree get() = findViewById<CheckBox>(R.id.checkAgree)
    private val btnWexinLogin get() = findViewById<View>(R.id.btnWexinLogin)

    override fun layoutId(): Int {
        return R.layout.activity_login_choose
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initClick()
        include.findViewById<QMUITopBar>(R.id.titleBar)
            .setTitle("登录")

        include.findViewById<QMUITopBar>(R.id.titleBar)
            .addLeftBackImageButton()
            .onClick {
                finish()
            }

        val util = CommonUtils()
        util.initAgreeSpan(findViewById(R.id.tvLinkView))

    }

    private fun initClick() {
        tvHaveAccount.onClick{
            // With the agreement unchecked, a toast is shown and the lambda returns without
            // navigating.
            if (!checkAgree.isChecked) {
                com.blankj.utilcode.util.ToastUtils.showShort("请同意服务条款和隐私协议")
                return@onClick
            }
            startActivity(Intent(this,LoginActivity::class.java))
            finish()
        }
        btnWexinLogin.onClick {
            if (!checkAgree.isChecked) {
                com.blankj.utilcode.util.ToastUtils.showShort("请同意服务条款和隐私协议")
                return@onClick
            }
            // finish only schedules closing, so the WeChat call below still runs with this
            // activity as its context.
            finish()
            WeiXinUtils(this).weiXinLogin()
        }
    }




}
