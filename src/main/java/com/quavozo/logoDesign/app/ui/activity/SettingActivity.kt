/*
 * Settings screen that opens the user agreement and privacy pages through WebViewHelper and offers
 * a logout entry that is shown only while MyApplication.isLogin() is true. The entry's visibility
 * is set when the view is built and checked again in onRestart. A confirmed logout calls
 * MyApplication.exitApp before the screen closes.
 */
package com.quavozo.logoDesign.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import click.ViewClickHelper
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.base.MyApplication
import com.quavozo.logoDesign.app.viewmodel.SettingViewModel
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.android.synthetic.main.activity_setting.*
import n2.b_2

class SettingActivity : LogoBaseActivity<SettingViewModel, ViewDataBinding>() {
    override fun observeViewModel() {
    }

    override fun initClickListeners() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setPageTitle("设置")

        itemAccunt?.apply {
            text = "用户协议"
            ViewClickHelper.setOnSingleClickListener(this, block = {
                WebViewHelper.startActivity(
                    WebData.getAgreementUrl(),
                    "用户协议",
                    this@SettingActivity
                )
            })
        }

        itemPrivacy?.apply {
            text = "隐私协议"
            ViewClickHelper.setOnSingleClickListener(this, block = {
                WebViewHelper.startActivity(
                    WebData.getPrivacyAgreementUrl(),
                    "隐私协议",
                    this@SettingActivity
                )
            })
        }
        exit?.apply {
            refreshExitVisibility()

            text="退出"

            ViewClickHelper.setOnSingleClickListener(
                this
            ) {
                val builder = QMUIDialog.MessageDialogBuilder(this@SettingActivity)
                builder.setTitle("提示")
                // The dialog is not cancelable, so it closes only through one of its two buttons,
                // each of which dismisses it; only the confirm button logs out.
                builder.setCancelable(false)
                builder.setMessage("退出登录后无法再生成记录，确定退出吗?").addAction(
                    QMUIDialogAction(this@SettingActivity, "取消", true) { dialog, _ -> dialog.dismiss() }).addAction(
                    QMUIDialogAction(this@SettingActivity, "确定", true) { dialog, _ ->
                        MyApplication.exitApp()
                        // Refreshed after exitApp so the entry reflects the new login state before
                        // the dialog and the screen close.
                        refreshExitVisibility()
                        dialog.dismiss()
                        finish()
                    }).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        b_2.a("onActivityResult")
    }

    override fun onRestart() {
        super.onRestart()
        b_2.a("onRestart")
        // Login state can change while this screen is stopped, so the exit entry is checked again
        // on return.
        refreshExitVisibility()
    }

    fun refreshExitVisibility(){
        // Reads exit directly rather than through a safe call, so the exit view must exist in the
        // layout.
        exit.visibility = if (!MyApplication.isLogin()) View.GONE else View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }
}
