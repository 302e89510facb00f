/*
 * Runs a phone-and-code login screen: taps pass the typed phone number and code to LoginVM, and
 * its countdown and enableSend values come back to update the send-code button and to end the
 * screen. A one-second ticker started in observeViewModel adds to elapsedMillis, which onDestroy
 * reports through UmengHelper.loginStay. Login taps also depend on the agreement checkbox whose
 * linked text initView builds.
 */
package com.quavozo.logoDesign.app.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import androidx.databinding.ViewDataBinding
import click.ViewClickHelper
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.utils.RxTimerUtil
import com.quavozo.logoDesign.app.utils.jump
import com.quavozo.logoDesign.app.utils.umeng.UmengHelper
import com.quavozo.logoDesign.app.viewmodel.LoginVM
import kotlinx.android.synthetic.main.activity_phone_login.*
import n2.l_2
import span.LoginAgreementSpan
import span.LoginPrivacySpan
import v0.r_2

class PhoneLoginActivity : LogoBaseActivity<LoginVM, ViewDataBinding>() {
    /**
     * Grows by 1000 per tick, so three ticks give 3000 by the time onDestroy reports it.
     */
    var elapsedMillis = 0 //记录页面停留时长，上报

    @SuppressLint("SetTextI18n")
    override fun observeViewModel() {
        RxTimerUtil.interval(1000, object : RxTimerUtil.IRxNext {
            override fun doNext(number: Long) {
                elapsedMillis += 1000
            }
        })


        // Values 1 to 60 show the remaining seconds and block taps, so 45 shows "45秒重新发送". A value
        // of 0, or any value outside that range, restores the send label and allows taps again.
        getViewModel().countdown.a(this, r_2 {
            when {
                0 == it -> {
                    sendVerifyCode.text = "发送验证码"
                    sendVerifyCode.isClickable = true
                }
                it in 1..60 -> {
                    sendVerifyCode.text = "${it}秒重新发送"
                    sendVerifyCode.isClickable = false
                }
                else -> {
                    sendVerifyCode.text = "发送验证码"
                    sendVerifyCode.isClickable = true
                }
            }
        })

        // Only true counts as success: it is reported, jump() runs and the screen closes. False or
        // null is reported as a failed login.
        getViewModel().enableSend.a(this, r_2 {
            if (it == true){
                UmengHelper.loginSuccess(this)
                l_2.a("登录成功")
                jump()
                finish()
            }else{
                UmengHelper.loginFail(this)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        UmengHelper.loginStay(this, elapsedMillis, "手机号")
    }

    override fun initClickListeners() {
        ViewClickHelper.setOnSingleClickListener(
            ivLogin
        ) {
            finish()
            closeLoginPages()
        }

        ViewClickHelper.setOnSingleClickListener(
            btnLogin
        ) {
            // Until the checkbox is ticked, the ViewModel is not called.
            if (!checkAgree.isChecked) {
                l_2.a("请同意服务条款和隐私协议")
                return@setOnSingleClickListener
            }
            getViewModel().loginByCode(etPhone.text.toString(), etVerifyCode.text.toString())
        }

        ViewClickHelper.setOnSingleClickListener(
            sendVerifyCode
        ) {
           getViewModel().sendCode(etPhone.text.toString())
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setToolBarMarginTop(titleBar)
        // The spans use fixed offsets into R.string.agree_check: 6 to 12 for the agreement link
        // and 13 to the end for the privacy link. The string therefore needs at least 13
        // characters, or setSpan throws.
        val builder = SpannableStringBuilder(checkAgreeText.context.getString(R.string.agree_check))

        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.color_B24CC8))
        val agreementSpan =
            LoginAgreementSpan(checkAgreeText)
        val privacySpan =
            LoginPrivacySpan(checkAgreeText)

        builder.setSpan(colorSpan, 6, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(agreementSpan, 6, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(ForegroundColorSpan(colorSpan.foregroundColor), 13, builder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(privacySpan, 13, builder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        checkAgreeText.text = builder
        // Without LinkMovementMethod, the clickable spans get no taps.
        checkAgreeText.movementMethod = LinkMovementMethod.getInstance()
        setPageTitle("登录")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_phone_login
    }
}
