/*
 * Hosts three tab fragments (home, template, me) in one container and switches them from the
 * bottom navigation bar by hiding the current one and showing or adding the target. Tabs are never
 * replaced. currentFragment is the state that initView, switchFragment and every caller share, and
 * each transaction switchFragment returns must be committed for that field to match the screen.
 * EventBus events posted elsewhere can switch back to home, show or hide the bar, or clear the
 * stored user and open WXLoginActivity. Back presses go first to the template tab, then need a
 * second press within two seconds to exit the app.
 */
package com.quavozo.logoDesign.app.ui.main

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.event.GoHomeEvent
import com.quavozo.logoDesign.app.event.ShowTabbarEvent
import com.quavozo.logoDesign.app.event.Toke401Event
import com.quavozo.logoDesign.app.ui.home.HomeFragment
import com.quavozo.logoDesign.app.ui.login.WXLoginActivity
import com.quavozo.logoDesign.app.ui.me.MeFragment
import com.quavozo.logoDesign.app.ui.template.TemplateFragment
import com.quavozo.logoDesign.app.utils.Callback
import com.quavozo.logoDesign.app.utils.DialogUtils
import com.quavozo.logoDesign.app.utils.KeyboardUtils
import com.quavozo.logoDesign.app.utils.SharedPreferencesUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : LogoBaseActivity<MainVM, ViewDataBinding>() {


    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private var mPressedTime: Long = 0
    val TAG = "MainActivity"
    override fun layoutId(): Int = R.layout.activity_main

    override fun initData() {
        // The storage permission is asked for in initView, with the callback that handles a
        // denial; a second request here would replace it.
    }

    /**
     * Starts as a bare Fragment that is never added. It only gives the first switch in initFoot
     * something to hide before home takes its place.
     */
    private var currentFragment: Fragment = Fragment()

    /**
     * These instances are overwritten in initView by fragments restored after recreation, so
     * switchFragment finds them already added and shows them instead of adding duplicates.
     */
    private var meFragment: MeFragment = MeFragment()
    private var home: HomeFragment = HomeFragment()
    private var templateFragment: TemplateFragment = TemplateFragment()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Makes the status bar translucent with dark icons so the layout draws behind it.
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // Registration lets the @Subscribe handlers below receive GoHomeEvent, ShowTabbarEvent and
        // Toke401Event, until onDestroy.
        EventBus.getDefault().register(this)


        // After a recreation the restored tabs are reused, and the one that was shown is hidden
        // by the first switch.
        supportFragmentManager.fragments.forEach {
            // The else branch returns only from this lambda call, so any other restored fragment
            // cannot become currentFragment.
            when (it) {
                is HomeFragment -> home = it
                is TemplateFragment -> templateFragment = it
                is MeFragment -> meFragment = it
                else -> return@forEach
            }
            // The restored tab that was visible becomes currentFragment.
            if (!it.isHidden) currentFragment = it
        }
        // This must run after the restore loop, so that the first switch to home hides whichever
        // restored tab was visible.
        initFoot()
        KeyboardUtils.assistActivity(this)

        // Asks for storage permission once at startup. A denial opens a confirm dialog whose
        // confirm button asks again and whose cancel button shows a warning toast.
        PermissionUtils.permission(PermissionConstants.STORAGE)
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(granted: MutableList<String>) {
                        ToastUtils.showShort("权限申请成功")
                    }

                    override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                        DialogUtils(this@MainActivity).showConfirmDialog(object : Callback {
                            override fun confirmCallback(dialog: Dialog, index: Int) {
                                // This repeat request has no callback, so its outcome is not
                                // reported back here.
                                PermissionUtils.permission(PermissionConstants.STORAGE).request()
                            }

                            override fun concleCallback() {
                                ToastUtils.showShort("权限被拒绝,可能导致部分功能无法使用");
                            }

                        })
                    }

                })
                .request()


    }

    /**
     * MAIN delivers the event on the UI thread, so the view changes below are allowed whatever
     * thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getGoHome(data: GoHomeEvent) {
        showTab()
        // commitAllowingStateLoss does not throw if the event arrives after the activity state has
        // been saved.
        switchFragment(home)?.commitAllowingStateLoss()
        findViewById<BottomNavigationView>(R.id.design_navigation_view).menu.getItem(0).isChecked = true
    }

    /**
     * Only a GONE bar is made visible. An INVISIBLE bar stays as it is.
     */
    fun showTab() {
        if (findViewById<BottomNavigationView>(R.id.design_navigation_view).visibility == View.GONE) {
            findViewById<BottomNavigationView>(R.id.design_navigation_view)?.visibility = View.VISIBLE
        }
    }

    /**
     * Only a VISIBLE bar is set to GONE. An INVISIBLE bar is left unchanged.
     */
    fun disMiss() {
        if (findViewById<BottomNavigationView>(R.id.design_navigation_view).visibility == View.VISIBLE) {
            findViewById<BottomNavigationView>(R.id.design_navigation_view)?.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showHideBar(data: ShowTabbarEvent) {
        if (data.isShow) {
            showTab()
        } else {
            disMiss()
        }
    }

    private fun initFoot() {
        findViewById<BottomNavigationView>(R.id.design_navigation_view).menu.getItem(0).isChecked = true
        // A plain commit is used here because this runs during initView, before any state has been
        // saved.
        switchFragment(home)?.commit()
        // The listener returns true for every item, so the tapped item is always shown as
        // selected. An item id that is not listed switches nothing.
        findViewById<BottomNavigationView>(R.id.design_navigation_view).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.item_bottom_1 -> {
                    switchFragment(home)?.commitAllowingStateLoss()
                }
                R.id.item_bottom_2 -> {
                    switchFragment(templateFragment)?.commitAllowingStateLoss()
                }

                R.id.item_bottom_3 -> {
                    switchFragment(meFragment)?.commitAllowingStateLoss()
                }
            }
            true
        }
    }


    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Unregistering balances the register call in initView, so a destroyed activity gets no
     * further events.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * With no threadMode, EventBus uses its default POSTING mode, so this runs on whichever thread
     * posted the event. FLAG_ACTIVITY_SINGLE_TOP reuses a login screen that is already on top
     * instead of stacking a second one.
     */
    @Subscribe
    fun get401(event: Toke401Event) {
        SharedPreferencesUtil().clearUser()
        startActivity(Intent(this, WXLoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    /**
     * Builds the switch but does not commit it, yet updates currentFragment at once, so callers
     * must commit the result. For example, with home current, the first switch to the template tab
     * does hide(home) and adds the template fragment with its class name as tag. A later switch
     * back does hide(template).show(home).
     */
    private fun switchFragment(targetFragment: Fragment): FragmentTransaction? {
        val transaction = supportFragmentManager.beginTransaction()
        if (!targetFragment.isAdded) {
            transaction.hide(currentFragment)
            transaction.add(R.id.frameLayout, targetFragment, targetFragment.javaClass.name)
        } else {
            transaction
                    .hide(currentFragment)
                    .show(targetFragment)
        }
        currentFragment = targetFragment
        return transaction
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result code of 200 together with request code 201 is passed on to
        // meFragment.init7Moor. Any other result is ignored.
        if (200 != resultCode) {
            return
        }
        if (requestCode == 201) {
            meFragment.init7Moor(requestCode, resultCode, data!!)
        }
    }


    override fun onBackPressed() {
        // The template tab gets the first chance at the back press. A true return means it handled
        // the press.
        if (templateFragment.back()) {
            return
        }

        val nowTime = System.currentTimeMillis()
        // A second press within 2000 ms of the toast exits. Presses at 10000 and 11500 ms give the
        // toast and then exit, while presses at 10000 and 12500 ms give the toast twice.
        if (nowTime - mPressedTime > 2 * 1000) {
            ToastUtils.showShort("再按一次退出程序")
            mPressedTime = nowTime
        } else {
            AppUtils.exitApp()
        }

    }

}
