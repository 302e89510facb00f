/*
 * Runs the app's splash screen, which ends either in a first-launch consent dialog or in a
 * three-second countdown, and both paths lead to finishAndOpenMain. The saved "isFirst" flag picks
 * the path, and a missing flag counts as true. Agreeing saves false, so later launches skip the
 * dialog and start the timer instead. Declining exits the app without saving, so the dialog shows
 * again on the next launch. The timer is built lazily and cancelled in onDestroy.
 */
package com.quavozo.logoDesign.app.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog
import androidx.databinding.ViewDataBinding

import com.aleyn.mvvm.base.NoViewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.ui.main.MainActivity
import com.quavozo.logoDesign.app.utils.SharedPreferencesUtil
import com.quavozo.logoDesign.app.utils.WeiXinUtils
import com.quavozo.logoDesign.app.widget.CommonUtils
import com.lbsw.stat.LBStat

class WelcomeActivity : LogoBaseActivity<NoViewModel, ViewDataBinding>() {

    /**总时长三秒，间隔时长1秒**/
    val countDownTimer: CountDownTimer by lazy {
        // Ticks only log the remaining milliseconds. Navigation happens only in onFinish, about
        // 3000 ms after start() is called.
        object : CountDownTimer(3000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                Log.i("countDownTimer", "" + millisUntilFinished)
            }

            override fun onFinish() {
                finishAndOpenMain()
            }
        }
    }


    /**
     * LBStat is started and marked active on every resume, not only on the first launch.
     */
    override fun onResume() {
        super.onResume()
        LBStat.start()
        LBStat.active()
    }


    @SuppressLint("CutPasteId", "UseCompatLoadingForDrawables")
    override fun initData() {
        // The WeChat SDK takes login and pay requests only from an app registered with it.
        WeiXinUtils(this).registerWinXin()
        // The cast assumes "isFirst" was stored as a Boolean, and saveValue("isFirst", false)
        // below stores it that way.
        val isFirst = SharedPreferencesUtil().getValue("isFirst", true) as Boolean
        LogUtils.i("isFirst->>>$isFirst")
        if (isFirst) {
            //富文本
            val dialogFirst =
                LayoutInflater.from(this).inflate(R.layout.dialog_first, null)
            // The dialog's linkTextView is handed to CommonUtils.initAgreeSpan1 before the dialog
            // is built around the inflated view.
            CommonUtils().apply {
                initAgreeSpan1(dialogFirst.findViewById(R.id.linkTextView))
            }
            // Only the positive button saves the flag, and it does so before navigating, so a
            // crash after agreeing still leaves consent recorded.
            AlertDialog.Builder(this)
                .setView(dialogFirst).setTitle("")
                .setPositiveButton("同意") { dialog, _ ->
                    SharedPreferencesUtil().saveValue("isFirst", false)
                    dialog?.dismiss()
                    finishAndOpenMain()
                }
                .setNegativeButton("不同意") { dialog, _ ->
                    dialog?.dismiss()
                    AppUtils.exitApp()
                    dialog?.dismiss()
                }.create().show()
        } else {
            //开始倒计时
            countDownTimer.start()
        }


    }


    /**
     * 倒计时进行初始化
     */
    fun initCountDown() {


    }

    /**
     * Both exits, the timer's onFinish and the consent button, use this method, so any change here
     * affects both.
     */
    fun finishAndOpenMain() {
        finish()
        
        startActivity(Intent(this, MainActivity::class.java))
    }


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        initCountDown()
    }

    override fun layoutId(): Int = R.layout.activity_welcome

    /**
     * Cancelling stops a pending onFinish, which would otherwise still open MainActivity after the
     * user has left this screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        //销毁的时候取消倒计时
        countDownTimer.cancel()
    }


}
