/*
 * Shows the signed-in user's membership tier, number and avatar from shared preferences, plus a
 * list of rows for payment, file library, customer service, feedback, about, store rating,
 * settings and cache clearing. initView builds the rows once and fills the header. initUserInfo
 * refills the header on every resume and every hidden-state change, reading only stored values.
 * Pull-to-refresh is the only network path: it fetches the user, stores it and rewrites the tier
 * label on the main thread. Customer service results come back through init7Moor into the
 * serviceLaunch field, which is set when that row is used.
 */
package com.quavozo.logoDesign.app.ui.me

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.aleyn.mvvm.base.BaseFragment
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.network.request.ApiNetWork
import com.quavozo.logoDesign.app.ui.login.WXLoginActivity
import com.quavozo.logoDesign.app.ui.webview.PrivateWebviewActivity
import com.quavozo.logoDesign.app.ui.webview.WebviewActivity
import com.quavozo.logoDesign.app.utils.Callback
import com.quavozo.logoDesign.app.utils.DialogUtils
import com.quavozo.logoDesign.app.utils.SharedPreferencesUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.service.moor.constant.ServiceConfig
import com.service.moor.launch.ServiceLaunch

import unnamed.deleteFile
import unnamed.getFileLength

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * MeVM and the binding type come from the base class, but views here are looked up with
 * findViewById on requireView, so everything assumes the view already exists.
 */
class MeFragment : BaseFragment<MeVM, ViewDataBinding>() {

    /**
     * Stays null until a logged-in user taps the customer service row, and each tap replaces it
     * with a new instance.
     */
    var serviceLaunch: ServiceLaunch? = null

    override fun layoutId(): Int {
        return R.layout.frag_me
    }

    /**
     * Rows are set up before initUserInfo. That order matters because initUserInfo writes the
     * cache row's detail text, so the row must be found and configured first.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initListView()
        initUserInfo()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swip).setOnRefreshListener {
            // The spinner is cleared at once, before any request, so the gesture never waits on
            // the network and no failure path has to stop it.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swip).isRefreshing = false
            val isLogin = SharedPreferencesUtil().getValue("is_login", false)
            if (isLogin == false) {
                ToastUtils.showLong("请登录")
            } else {
                // The query runs on the IO dispatcher. A refused result returns early, so a failed
                // refresh leaves both the label and storage unchanged.
                GlobalScope.launch(Dispatchers.IO) {
                    val token =
                        SharedPreferencesUtil().getValue("token", "").toString()
                    val result = ApiNetWork.instance.queryUserInfo(token)
                    // A refused request, such as an expired session that the token check logs
                    // out, brings no user and changes nothing here.
                    if (!result.isSuccess()) return@launch

                    // Storage is written before the label is updated, so the stored user is
                    // current even if the view is gone when the main-thread step runs.
                    SharedPreferencesUtil().saveUserInfo(result.data)
                    val vipLevel = result.data.vip_level
                    // A vip_level of 1 gives the monthly label and 2 the lifetime label. Any other
                    // value, such as 0, gives the ordinary-user label.
                    val vipStr = when (vipLevel) {
                        1 -> "包月会员"
                        2 -> "终身会员"
                        else -> "普通用户"
                    }
                    // The query runs on the IO dispatcher, so the view is touched only after
                    // switching back to the main thread, and only while it still exists.
                    GlobalScope.launch(Dispatchers.Main) {
                        // Only the tier label changes here. The ID and avatar keep their old
                        // values until initUserInfo runs again.
                        view?.findViewById<TextView>(R.id.tvNickname)?.text = vipStr
                    }
                }
            }


        }
    }

    private fun initListView() {
        // Each row is configured inside ?.run, so text, setImageDrawable and onClick act on that
        // row. A row missing from the layout is skipped rather than failing.
        requireView().findViewById<QMUICommonListItemView>(R.id.itemVIP)?.run {
            text = "开通VIP"
            setImageDrawable(this.resources.getDrawable(R.mipmap.ico_vip))
            onClick {
                val isLogin = SharedPreferencesUtil().getValue("is_login", false)
                if (isLogin == false) {
                    // The VIP, library, customer service and feedback rows each store their own
                    // jump_status code, "3" through "6", when the user is logged out. This row and
                    // the library row still open their page anyway.
                    SharedPreferencesUtil().saveValue("jump_status", "3")
                }
                activity?.let {
                    it.startActivity(
                        Intent(
                            it,
                            WebviewActivity::class.java
                        )
                            .putExtra(
                                "url", "/app/logo_design/#/pay"
                            )
                    )
                }

            }
        }
        requireView().findViewById<QMUICommonListItemView>(R.id.itemFile)?.run {
            text = "文件库"
            setImageDrawable(this.resources.getDrawable(R.mipmap.ico_wenjianku))
            onClick {
                val isLogin = SharedPreferencesUtil().getValue("is_login", false)
                if (isLogin == false) {
                    SharedPreferencesUtil().saveValue("jump_status", "4")
                }
                activity?.let {
                    it.startActivity(
                        Intent(
                            it,
                            WebviewActivity::class.java
                        )
                            .putExtra(
                                "url", "/app/logo_design/#/library"
                            )
                    )
                }

            }
        }

        requireView().findViewById<QMUICommonListItemView>(R.id.itemKefu)?.run {
            text = "联系客服"
            setImageDrawable(this.resources.getDrawable(R.mipmap.ico_kefu))
            onClick {
                val isLogin = SharedPreferencesUtil().getValue("is_login", false)
                // Unlike the first two rows, a logged-out user is sent to login instead of the
                // target screen.
                if (isLogin == false) {
                    SharedPreferencesUtil().saveValue("jump_status", "5")
                    activity?.let {
                        it.startActivity(Intent(it, WXLoginActivity::class.java))
                    }
                } else {
                    val config = ServiceConfig()
                    config.isShowFAQ = false
                    // The builder runs on every tap. Only the newest instance is held, so only it
                    // receives results through init7Moor.
                    serviceLaunch = ServiceLaunch.Build()
                        .setAccessId("YOUR_7MOOR_ACCESS_ID")
                        .setUserName("username")//设置个性化参数
                        .setUserId("123456")//设置唯一身份标识
                        .setServiceConfig(config)
                        .build()
                    serviceLaunch?.startCustomerService(activity)

                }

            }
        }

        requireView().findViewById<QMUICommonListItemView>(R.id.itemTousu)?.run {
            text = "投诉建议"
            setImageDrawable(this.resources.getDrawable(R.mipmap.ico_tousu))
            onClick {
                val isLogin = SharedPreferencesUtil().getValue("is_login", false)
                if (isLogin == false) {
                    SharedPreferencesUtil().saveValue("jump_status", "6")
                    activity?.let {
                        it.startActivity(Intent(it, WXLoginActivity::class.java))
                    }
                } else {
                    activity?.let {
                        it.startActivity(
                            Intent(
                                it,
                                PrivateWebviewActivity::class.java
                            )
                                .putExtra(
                                    "url", "https://feedback.example/feedback.html"
                                )
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        )
                    }
                }

            }
        }

        requireView().findViewById<QMUICommonListItemView>(R.id.itemAbout)?.run {
            text = "关于"
            setImageDrawable(this.resources.getDrawable(R.mipmap.ico_guanyu))
            onClick {
                // About and Settings open without any login check.
                startActivity(Intent(this@MeFragment.context, AboutUsActivity::class.java))
            }
        }

        requireView().findViewById<QMUICommonListItemView>(R.id.itemHaoPing)?.run {
            text = "请给我们好评"
            setImageDrawable(this.resources.getDrawable(R.mipmap.ico_haopin))
            onClick {

                val intent = Intent(Intent.ACTION_VIEW)
                // The store link is built from this app's own package name. The resolveActivity
                // check lets a device with no app for market URIs get a toast instead of a crash
                // from startActivity.
                intent.data = Uri.parse("market://details?id=" + context.packageName)
                if (intent.resolveActivity(context.packageManager) != null) {
                    startActivity(intent)
                } else {
                    ToastUtils.showShort("您的系统中没有安装应用市场")
                }
            }

        }

        requireView().findViewById<QMUICommonListItemView>(R.id.itemSetting)?.run {
            text = "设置"
            setImageDrawable(this.resources.getDrawable(R.mipmap.ico_shezhi))
            onClick {
                startActivity(Intent(this@MeFragment.context, SettingActivity::class.java))
            }
        }

        requireView().findViewById<QMUICommonListItemView>(R.id.itemCache)?.run {
            text = "清空缓存"
            setImageDrawable(this.resources.getDrawable(R.mipmap.ico_huancun))
            onClick {
                DialogUtils(context).showConfirmDialog(
                    object : Callback {
                        override fun confirmCallback(dialog: Dialog, index: Int) {
                            // The size is recomputed after deleting, so the row shows whatever
                            // remains. Cancelling leaves both the files and the text untouched.
                            deleteFile()
                            setDetailText(getFileLength())
                        }

                        override fun concleCallback() {

                        }

                    }, message = "是否要清除缓存?"
                )
            }
        }

    }

    /**
     * Passes an activity result to the customer service instance. Until that row has been used by
     * a logged-in user, serviceLaunch is null and the call does nothing.
     */
    fun init7Moor(requestCode: Int, resultCode: Int, data: Intent) {
        serviceLaunch?.onActivityResult(
            requestCode,
            resultCode, data
        )
    }

    /**
     * Runs on both hiding and showing, so the header is rebuilt in either case.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        initUserInfo()
    }

    override fun onResume() {
        super.onResume()
        initUserInfo()
    }

    /**
     * Reads only shared preferences, with no network. A login elsewhere therefore appears here
     * once the fragment resumes or is shown again.
     */
    private fun initUserInfo() {
        val isLogin = SharedPreferencesUtil().getValue("is_login", false)
        if (isLogin == true) {
            val vipLevel = SharedPreferencesUtil().getValue("vip_level", 0)
            val vipStr = when (vipLevel) {
                1 -> "包月会员"
                2 -> "终身会员"
                else -> "普通用户"
            }
            requireView().findViewById<TextView>(R.id.tvNickname).text = vipStr
            requireView().findViewById<TextView>(R.id.tvID).text =
                (SharedPreferencesUtil().getValue("user_no", "")).toString()
            // The placeholder avatar stays visible while the stored URL loads.
            Glide.with(activity!!)
                .setDefaultRequestOptions(RequestOptions().placeholder(activity!!.resources.getDrawable(R.mipmap.ico_tox)))
                .load(SharedPreferencesUtil().getValue("avatar", ""))
                .into(requireView().findViewById<QMUIRadiusImageView>(R.id.ivHeadImg))
        } else {

            requireView().findViewById<TextView>(R.id.tvNickname).text = "点击登录"
            requireView().findViewById<TextView>(R.id.tvID).text = "ID：登录后显示"
            activity?.let {
                Glide.with(it).load(activity?.resources?.getDrawable(R.mipmap.ico_tox))
                    .into(requireView().findViewById<QMUIRadiusImageView>(R.id.ivHeadImg))
            }
            // The header click listener is attached only in the logged-out branch and is never
            // removed after login. That is why the handler checks is_login again and does nothing
            // for a logged-in user.
            requireView().findViewById<ConstraintLayout>(R.id.headLayout).onClick {
                val isLogin =
                    SharedPreferencesUtil().getValue("is_login", false)
                if (isLogin == true) {

                } else {
                    // The login screen is started from the host activity, so its result goes to
                    // the activity's onActivityResult, not to this fragment.
                    activity?.let {
                        // 202: request code for the login screen
                        it.startActivityForResult(
                            Intent(
                                it,
                                WXLoginActivity::class.java
                            ), 202
                        )
                    }
                }
            }
        }
        // The cache size is refreshed on every header refresh, whether or not the user is logged
        // in.
        requireView().findViewById<QMUICommonListItemView>(R.id.itemCache)?.run {
            detailText = getFileLength()
        }
    }
}
