/*
 * Splash screen. On first run (the "isFirst" flag, default true) it shows a non-cancelable consent
 * dialog with agreement and privacy links. Agreeing stores false and opens MainActivity; declining
 * calls n2.a.a(). Later launches run a WelcomeCountdownTimer lasting 3000 ms with 1000 ms ticks.
 * Every onResume also sends startup and active count requests.
 */
package com.quavozo.logoDesign.app.ui.activity

import analytics.ActiveCountCallback
import analytics.AnalyticsHelper
import analytics.StartupCountCallback
import android.annotation.SuppressLint
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.ViewDataBinding
import callback.WelcomeCountdownTimer
import com.aleyn.mvvm.base.NoViewModel
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.ui.main.MainActivity
import http.HttpUtils
import n2.h_2
import span.AgreementSpan
import span.PrivacySpan

class WelcomeActivity: LogoBaseActivity<NoViewModel, ViewDataBinding>() {

    /**
     * The timer is created lazily, so cancelling it in onDestroy creates it even on the first-run
     * path.
     */
    private val countdownTimer: WelcomeCountdownTimer by lazy {
        WelcomeCountdownTimer(
            this,
            3000,
            1000
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {}

    @SuppressLint("ResourceType")
    override fun initObservers() {
        // An absent key reads as true, so a fresh install always shows the dialog.
        if (h_2.a().a("isFirst", true)) {
            val dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_first, null)
            val tvAgreement: TextView = dialogView.findViewById(R.id.linkTextView)
            // The offsets 19–25 and 26–32 index the text that dialog_first gives linkTextView; the
            // end index is exclusive, so characters 19 to 24 form the agreement link. Changing
            // that text means updating the offsets.
            val agreeBuilder = SpannableStringBuilder(tvAgreement.text.toString())
            //设置颜色
            val color = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
            val agreementSpan = AgreementSpan(tvAgreement)
            val privacySpan = PrivacySpan(tvAgreement)
            agreeBuilder.setSpan(
                color,
                19,
                25,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            ) //显示颜色
            agreeBuilder.setSpan(
                agreementSpan,
                19,
                25,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            ) //点击的位置
            agreeBuilder.setSpan(
                ForegroundColorSpan(color.foregroundColor),
                26,
                32,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            ) //显示颜色
            agreeBuilder.setSpan(
                privacySpan,
                26,
                32,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            ) //点击的位置
            tvAgreement.text = agreeBuilder
            tvAgreement.movementMethod = LinkMovementMethod.getInstance() //开始响应点击事件
            val mView: View = dialogView
            val builder = AlertDialog.Builder(this)
            builder.setView(mView)
            builder.setTitle("")
            // The dialog cannot be dismissed by back or an outside tap, so the user must pick one
            // of the buttons.
            builder.setCancelable(false)
            builder.setPositiveButton("同意") { dialog, _ ->
                h_2.a().b("isFirst", false)
                dialog.dismiss()
                startActivity(Intent(this, MainActivity::class.java))
            }
            builder.setNegativeButton("不同意",
                { dialog, _ ->
                    dialog.dismiss()
                    n2.a.a()
                })
            builder.create().show()
        }else{
            countdownTimer.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countdownTimer.cancel()
    }

    override fun onRestart() {
        super.onRestart()
        // After a restart, the countdown starts again only once consent has been recorded.
        if (!h_2.a().a("isFirst", true))
            countdownTimer.start()
    }

    override fun onResume() {
        super.onResume()
        // Both count URLs carry buildParams output encoded into the sc parameter. They are sent on
        // every resume, so returning to this screen counts again.
        val startupCountUrl = "http://" + AnalyticsHelper.host +"/count.do?sc=" +
                AnalyticsHelper.encode(AnalyticsHelper.buildParams("startup"))
        HttpUtils.request(startupCountUrl, StartupCountCallback(startupCountUrl))

        val activeCountUrl = "http://" + AnalyticsHelper.host +"/count.do?sc=" +
                AnalyticsHelper.encode(AnalyticsHelper.buildParams("active"))
        HttpUtils.request(activeCountUrl, ActiveCountCallback(activeCountUrl))

    }

}
