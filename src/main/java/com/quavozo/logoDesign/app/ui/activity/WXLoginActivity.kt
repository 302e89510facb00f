/*
 * Login screen that starts WeiXinUtils login once the agreement checkbox is ticked, or switches to
 * phone login. initView builds the agreement/privacy link text and hands the view model to the
 * presenter, whose events arrive in handleEvent by type. A one-second timer counts time spent on
 * the screen, and that total is passed to UmengHelper.loginStay when the activity is destroyed.
 */
package com.quavozo.logoDesign.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.widget.CheckBox
import android.widget.TextView
import binding.LoginPresenter
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.utils.RxTimerUtil
import com.quavozo.logoDesign.app.utils.pay.WeiXinUtils
import com.quavozo.logoDesign.app.utils.umeng.UmengHelper
import com.quavozo.logoDesign.app.viewmodel.LoginChooseVM
import com.qmuiteam.qmui.widget.QMUITopBar
import event.EventMessage
import n2.l_2
import span.LoginAgreementSpan
import span.LoginPrivacySpan

/**
 *
 * 微信登录
 */

class WXLoginActivity : LogoBaseActivity<LoginChooseVM, LoginPresenter>() {

    /**
     * Despite the name, this holds elapsed milliseconds: each timer tick adds 1000, so 5 ticks
     * give 5000.
     */
    private var minutes = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_wx_login
    }

    override fun initObservers() {
        // This ticks every 1000 ms from the time observers are set up until the activity ends.
        RxTimerUtil.interval(1000,object :RxTimerUtil.IRxNext{
            override fun doNext(number: Long) {
                minutes += 1000
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        val titleBar: QMUITopBar = findViewById(R.id.titleBar)
        setToolBarMarginTop(titleBar)
        initToolBar("登录")
        val tvLinkView = findViewById<TextView>(R.id.tvLinkView)
        // The span offsets below are character indexes into the login_link_agree string, so
        // editing that text means updating them.
        val checkAgreementBuilder = SpannableStringBuilder(
            tvLinkView.context.getString(R.string.login_link_agree)
        )
        //设置颜色
        val agreementColor = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
        val agreementSpan = LoginAgreementSpan(tvLinkView)
        val privacySpan = LoginPrivacySpan(tvLinkView)
        // Characters 6 to 11 (the end index is exclusive) get the primary colour and
        // agreementSpan. With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at an end boundary joins the
        // span.
        checkAgreementBuilder.setSpan(
            agreementColor,
            6,
            12,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        ) //显示颜色
        checkAgreementBuilder.setSpan(
            agreementSpan,
            6,
            12,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        ) //点击的位置
        // The privacy part runs from index 13 to the end of the text, so it follows the string's
        // length rather than a fixed end.
        checkAgreementBuilder.setSpan(
            ForegroundColorSpan(agreementColor.foregroundColor),
            13,
            checkAgreementBuilder.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        ) //显示颜色
        checkAgreementBuilder.setSpan(
            privacySpan, 13, checkAgreementBuilder.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        ) //点击的位置
        tvLinkView.text = checkAgreementBuilder
        tvLinkView.movementMethod = LinkMovementMethod.getInstance() //开始响应点击事件
        // If mPresenter is null, the presenter never receives the view model.
        mPresenter?.setVM(mViewModel)
    }

    override fun onDestroy() {
        super.onDestroy()
        UmengHelper.loginStay(this,minutes,"微信登录")
    }

    override fun handleEvent(msg: EventMessage) {
        // Type 0 replaces this screen with phone login. Type 1 proceeds only when checkAgree is
        // ticked; otherwise it shows a message and stays here.
        when (msg.type) {
            0 -> {
                startActivity(Intent(this, PhoneLoginActivity::class.java))
                finish()
            }
            1 -> {
                val agree: CheckBox = findViewById(R.id.checkAgree)
                if (!agree.isChecked){
                    l_2.a("请同意服务条款和隐私协议")
                    return
                }
                // The activity finishes before WeiXinUtils login starts, so onDestroy reports the
                // stay time at that point.
                finish()
                WeiXinUtils(this).weiXinLogin()
            }
        }
    }
}
