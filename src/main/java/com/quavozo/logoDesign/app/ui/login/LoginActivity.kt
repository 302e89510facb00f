/*
 * Runs phone-number login: the user enters a phone number and a verify code, and must tick the
 * agreement checkbox. LoginVM sends the code and performs the login, while this activity only
 * observes its LiveData. countDownText drives the send-code button's label and clickability.
 * loginSuccess triggers a jump chosen by the saved "jump_status" string. A separate icon gives up
 * this screen for WXLoginActivity.
 */
package com.quavozo.logoDesign.app.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.ui.main.MainActivity
import com.quavozo.logoDesign.app.ui.webview.PrivateWebviewActivity
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity
import com.quavozo.logoDesign.app.utils.SharedPreferencesUtil
import com.quavozo.logoDesign.app.widget.CommonUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

class LoginActivity : LogoBaseActivity<LoginVM, ViewDataBinding>() {
    override fun initData() {
        viewModel.apply {
           // Only values 1..60 lock the button, for example 45 shows "45秒重新发送" and disables it.
           // Zero, values above 60, and negative values all restore the default label and
           // re-enable it.
           countDownText.observe(this@LoginActivity, Observer {
               if(it == 0){
                   findViewById<TextView>(R.id.sendVerifyCode).text="发送验证码"
                   findViewById<TextView>(R.id.sendVerifyCode).isClickable=true
               }else if (it in 1..60){
                   findViewById<TextView>(R.id.sendVerifyCode).text="${it}秒重新发送"
                   findViewById<TextView>(R.id.sendVerifyCode).isClickable=false
               }else{
                   findViewById<TextView>(R.id.sendVerifyCode).text="发送验证码"
                   findViewById<TextView>(R.id.sendVerifyCode).isClickable=true
               }
           })
            // Only a true value acts, so false or null emissions leave the screen unchanged.
            loginSuccess.observe(this@LoginActivity, Observer {
               if(it == true){
                   ToastUtils.showShort("登录成功")
                   //获得sp中的状态
                   var status=SharedPreferencesUtil().getValue("jump_status","0").toString()
                   LogUtils.i("->>${status}")
                    //登录成功后根据状态跳转
                   when(status){
                       //跳转到主页
                       "1"->{
                           // NEW_TASK with CLEAR_TASK wipes the whole back stack, so MainActivity
                           // becomes the root and Back cannot return to login.
                           startActivity(Intent(this@LoginActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                           finish()
                       }
                       "3"->{
                           //跳转充值页面
                           startActivity(Intent(this@LoginActivity, WebviewActivity::class.java).putExtra("url","/app/logo_design/#/pay"))
                           finish()
                       }
                       "4"->{
                           // Status "4" opens the library path in WebviewActivity and closes
                           // login, the same way "3" does for the pay path.
                           startActivity(Intent(this@LoginActivity, WebviewActivity::class.java).putExtra("url","/app/logo_design/#/library"))
                           finish()
                       }
                       "5"->{
                           // Status "5" leaves the observer without finishing, so the login screen
                           // stays open after the success toast.
                           return@Observer
                       }
                       "6"->{
                           //跳转反馈页面
                           val intent=Intent(this@LoginActivity, PrivateWebviewActivity::class.java)
                           // SINGLE_TOP reuses a PrivateWebviewActivity that is already on top
                           // instead of stacking a second one.
                           intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                           intent.putExtra("url","https://app.example/feedback.html")
                           startActivity(intent)
                           finish()
                       }
                       else->{
                           // Any unmatched status, including the default "0", just closes login
                           // and returns to whatever screen opened it.
                           finish()
                       }
                   }
               }
           })
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initClick()
        CommonUtils().apply {
            initAgreeSpan(findViewById(R.id.checkAgreeText))
        }
        // The title bar sits inside the included layout, so it is looked up through the include
        // view first.
        findViewById<View>(R.id.include).findViewById<QMUITopBar>(R.id.titleBar).setTitle("登录")
        findViewById<View>(R.id.include).findViewById<QMUITopBar>(R.id.titleBar)
            .addLeftBackImageButton().onClick {
                finish()
            }
        //微信授权登录
        findViewById<ImageView>(R.id.ivLogin).onClick {
            // Login is finished before WXLoginActivity starts, so leaving WeChat login does not
            // come back to this screen.
            finish()
          startActivity(Intent(this@LoginActivity, WXLoginActivity::class.java))
        }

    }

    fun initClick() {
        findViewById<QMUIRoundButton>(R.id.btnLogin).onClick {
            // When the agreement box is unchecked, viewModel.login is never called and only a
            // toast is shown.
            if(!findViewById<CheckBox>(R.id.checkAgree).isChecked){
                ToastUtils.showShort("请同意服务条款和隐私协议")
            }else {
                viewModel.login(
                    findViewById<EditText>(R.id.etPhone).text.toString(),
                    findViewById<EditText>(R.id.etVerifyCode).text.toString()
                )
            }
        }
        findViewById<TextView>(R.id.sendVerifyCode).onClick {
            // The phone text is passed unchecked; the button's label and clickability follow
            // countDownText.
            viewModel.sendVerifyCode(findViewById<EditText>(R.id.etPhone).text.toString())
        }
    }

    override fun layoutId(): Int =R.layout.activity_login
}
