/*
 * Settings screen with a back-button top bar, two list items that open the user agreement and
 * privacy agreement pages, and a logout item. The logout item is shown only while the stored
 * "is_login" value is not false. Confirming logout stores jump_status "1", clears the saved user
 * and opens WXLoginActivity. Because this activity is not finished, it stays underneath the login
 * screen. onRestart then recomputes the logout item's visibility when the user comes back.
 */
package com.quavozo.logoDesign.app.ui.me

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import com.blankj.utilcode.util.LogUtils
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.ui.login.WXLoginActivity
import com.quavozo.logoDesign.app.utils.Callback
import com.quavozo.logoDesign.app.utils.DialogUtils
import com.quavozo.logoDesign.app.utils.SharedPreferencesUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView

class SettingActivity : LogoBaseActivity<SettingViewModel, ViewDataBinding>() {
    override fun layoutId(): Int = R.layout.activity_setting

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initTitle()
        initListView()
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils.e("onRestart")
        findViewById<QMUICommonListItemView>(R.id.exit)?.apply {
            // This repeats the check in initListView, so that a login or logout done on another
            // screen shows up here on return.
            visibility = if (SharedPreferencesUtil().getValue("is_login", false) == false) View.GONE else View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("onActivityResult")
    }

    private fun initListView() {
        findViewById<QMUICommonListItemView>(R.id.itemAccunt)?.apply {
            text = "用户协议"
            onClick {
                toProtocalWeb()
            }
        }
        findViewById<QMUICommonListItemView>(R.id.itemPrivacy)?.apply {
            text = "隐私协议"
            onClick {
                toPrivateWeb()
            }
        }
        findViewById<QMUICommonListItemView>(R.id.exit)?.apply {
            // false is passed as the default, so when the lookup yields false the item is hidden.
            // Any other value shows it.
            visibility = if (SharedPreferencesUtil().getValue("is_login", false) == false) View.GONE else View.VISIBLE
            text = "退出"
            onClick {
                DialogUtils(context).showConfirmDialog(object : Callback {

                    override fun confirmCallback(dialog: Dialog, index: Int) {
                        // The dialog's cancel callback does nothing, which leaves the user logged
                        // in and on this screen.
                        SharedPreferencesUtil().saveValue("jump_status", "1")
                        SharedPreferencesUtil().clearUser()
                        startActivity(Intent(this@SettingActivity, WXLoginActivity::class.java))
                    }

                    override fun concleCallback() {

                    }
                }, message = "是否退出登录?")
            }
        }
    }

    override fun initData() {

    }

    private fun initTitle() {
        findViewById<View>(R.id.include).findViewById<QMUITopBar>(R.id.titleBar)?.apply {
            setTitle("设置")
            addLeftBackImageButton().onClick {
                finish()
            }
        }
    }

}
