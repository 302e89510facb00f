/*
 * Hosts three tab fragments (home, me, mine) behind a bottom navigation view. Tabs are added once
 * and then hidden or shown, never replaced. initView registers the activity on the default
 * EventBus, so the events posted by other screens reach the @Subscribe methods on the main thread.
 * Those methods log out on an unauthorized event, return to home, toggle the bottom bar or refresh
 * the me tab. onActivityResult sends results to the me tab: result 0 reloads its data, and result
 * 200 for request 201 finishes a permission request before moorHelper.initMoorSdk runs. Leaving
 * the app takes two back presses within two seconds.
 */
package com.quavozo.logoDesign.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.Utils
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.utils.KeyboardUtils
import com.quavozo.logoDesign.app.utils.LogoSPUtils
import com.quavozo.logoDesign.app.viewmodel.MainVM
import com.quavozo.logoDesign.app.viewmodel.MeVM
import event.GoHomeEvent
import event.ShowHideBarEvent
import event.UnauthorizedEvent
import event.UpdateUserInfoEvent
import fragment.HomeFragment
import fragment.MeFragment
import fragment.MineFragment
import kotlinx.android.synthetic.main.activity_main.*
import listener.NavigationSelectListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.AppInfo
import util.ToastHelper

class MainActivity : LogoBaseActivity<MainVM, ViewDataBinding?>() {
    /**
     * Starting at 0 makes the first interval far larger than 2000 ms, so the first back press
     * always shows the toast.
     */
    private var lastBackPressTime:Long = 0 // 上次按返回键的时间

    override fun getLayoutId() = R.layout.activity_main
    /**
     * All three tabs are built with the activity; switchFragment keeps them alive by hiding rather
     * than removing them.
     */
    private var meTab: MeFragment = MeFragment()
    private var homeTab: HomeFragment = HomeFragment()
    private var mineTab: MineFragment = MineFragment()
    /**
     * Placeholder so the first switchFragment call has something to hide; after that call it holds
     * homeTab.
     */
    private var currentFragment = Fragment()

    override fun initData() {
    }

    @SuppressLint("RestrictedApi")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        EventBus.getDefault().register(this)
        // The order must match the child order of the menu view, because index i selects both
        // child i and ids[i].
        val ids = arrayListOf<Int>(
            R.id.navigation_home,
            R.id.navigation_me,
            R.id.navigation_mine
        )
        // Assumes the navigation view's first child is the ViewGroup holding one child per menu
        // item.
        val bottomNavigationMenuView =
            design_navigation_view.getChildAt(0) as ViewGroup

        val size = ids.size
        // 拦截底部导航项的长按
        for (i in 0 until size) {
            val item = bottomNavigationMenuView.getChildAt(i)
            item.findViewById<View>(ids[i]).setOnLongClickListener {
                true
            }
        }
        // Home is checked and added before the selection listener is attached.
        design_navigation_view.menu.getItem(0).isChecked = true
        switchFragment(homeTab).commit()
        design_navigation_view.setOnNavigationItemSelectedListener(
            NavigationSelectListener(
                this
            )
        )
        KeyboardUtils.assistActivity(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun get401(event: UnauthorizedEvent) {
        LogoSPUtils.clearUser()
        // SINGLE_TOP reuses a login activity that is already on top instead of stacking a second
        // one.
        startActivity(
            Intent(Utils.a_4.a(), WXLoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getGoHome(data: GoHomeEvent) {
        showBottomBar()
        // Unlike the commit in initView, this event can arrive after the state is saved, where a
        // plain commit would throw.
        switchFragment(homeTab).commitAllowingStateLoss()
        design_navigation_view.menu.getItem(0).isChecked = true
    }

    /**
     * Returns the transaction without committing it, so callers must commit. A fragment is added
     * only the first time, tagged with its class name, and only shown after that. currentFragment
     * changes before the commit happens.
     */
    fun switchFragment(targetFragment: Fragment) = supportFragmentManager.beginTransaction().apply {
        if (!targetFragment.isAdded) {
            hide(currentFragment)
            add(R.id.container, targetFragment, targetFragment.javaClass.name)
        } else {
            hide(currentFragment).show(targetFragment)
        }
        currentFragment = targetFragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on resultCode first and then checks requestCode inside each branch; any other
        // result code is ignored.
        when (resultCode) {
            0 -> {
                if (requestCode != 201) (meTab.viewModel as MeVM?)?.loadData()
            }
            200 -> {
                // A 200 result must carry an Intent; otherwise this throws.
                val resultData = data!!
                val moorHelper = meTab.moorHelper
                if (moorHelper != null && 201 == requestCode && 200 == resultCode) {
                    val permissionResult: Int =
                        resultData.getIntExtra("result", 0)
                    // A missing "result" extra defaults to 0, so it follows the success path.
                    if (permissionResult == 0) {
                        // 申请权限获取成功，可以运行网络请求，初始化Moor相关sdk操作
                        Log.d("TAG", "initMoorSdk")
                        //使用七陌SDK
                        moorHelper.initMoorSdk()
                    } else {
                        Toast.makeText(
                            moorHelper.context,
                            "权限不足！",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        val pressTime = System.currentTimeMillis()
        // 计算两次返回之间的时间间隔
        val intervalTime: Long = pressTime - lastBackPressTime
        // Presses at 10000 and 11500 ms give 1500, which exits. Presses at 10000 and 12500 give
        // 2500, which shows the toast again and resets the timestamp.
        if (intervalTime > 2000) {
            ToastHelper.showShort("再按一次退出程序")
            lastBackPressTime = pressTime
        } else {
            AppInfo.exitApp()
        }
    }

    /**
     * 展示底部栏
     */
    fun showBottomBar() {
        // Changes only a GONE bar; an INVISIBLE bar stays as it is.
        if (design_navigation_view.visibility == View.GONE) {
            design_navigation_view?.visibility = View.VISIBLE
        }
    }

    /**
     * 展示或隐藏底部栏
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showHideBar(data: ShowHideBarEvent) {
        if (data.show) {
            showBottomBar()
        } else {
            // Hides only a VISIBLE bar, so an INVISIBLE bar is left unchanged.
            if (design_navigation_view.visibility == View.VISIBLE) {
                design_navigation_view?.visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserInfoEvent(event: UpdateUserInfoEvent) {
        // Type 0 reloads the me tab's view model data, type 1 refreshes the tab's user info in
        // place, and any other type does nothing.
        when (event.type) {
            0 -> {
                (meTab.viewModel as MeVM?)?.loadData()
            }
            1 -> {
                meTab.updateUserInfo()
            }
        }
    }
    override fun initListener() {
    }
}
