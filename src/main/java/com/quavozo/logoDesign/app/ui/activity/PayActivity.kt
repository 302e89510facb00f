/*
 * Runs a membership purchase screen. It observes a view model for membership plans, a coupon
 * amount, an order state and payment requests, renders prices and coupon labels from them, and
 * turns the pay button into a WeChat or Alipay order request. The plan-list observer posts the
 * coupon price and picks an order state from preference flags and a stored coupon day. The
 * order-state observer then sets the coupon label and posts a coupon amount, whose observer
 * rewrites the pay button from selectedPrice. Payment results arrive over EventBus, and status 0
 * starts an order query whose result reports analytics, stores the VIP level and finishes the
 * activity.
 */
package com.quavozo.logoDesign.app.ui.activity

import analytics.AnalyticsHelper
import analytics.ReportCallback
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.base.MyApplication
import com.quavozo.logoDesign.app.utils.DensityUtils
import com.quavozo.logoDesign.app.utils.DialogUtils
import com.quavozo.logoDesign.app.utils.clickDelay
import com.quavozo.logoDesign.app.utils.getNowDateShort
import com.quavozo.logoDesign.app.utils.pay.WeiXinUtils
import com.quavozo.logoDesign.app.utils.strToDateShort
import com.quavozo.logoDesign.app.utils.umeng.UmengHelper
import com.quavozo.logoDesign.app.viewmodel.PayViewModel
import common.HttpUtils
import common.click
import dialog.CouponDialog
import event.CouponUpdateEvent
import event.PayResultEvent
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_pay.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import listener.BottomDialogListener
import listener.ConfirmListener
import listener.CouponDialogListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import statusbar.StatusBar

/**
 * VIP充值Activity
 */
class PayActivity : LogoBaseActivity<PayViewModel, ViewDataBinding>() {


    /**
     * Plan prices as text from the plan list. The plan tap handlers copy them into selectedPrice,
     * and they stay empty until the list loads.
     */
    private var monthPrice = ""
    private var lifePrice = ""
    /**
     * Price of the chosen plan, parsed with toInt for the pay label and the analytics amount. The
     * coupon observer skips parsing while it is empty. The plan-list observer sets it to
     * lifePrice, so the lifetime plan starts out selected.
     */
    private var selectedPrice = ""

    /**
     * Fallback used when the coupon amount or plan list can't be used. It hides both coupon labels
     * and restores fixed texts and colours.
     */
    private fun resetPayState() {
        tvDis.visibility = View.GONE
        tvDisNo.visibility = View.GONE
        btnCallPay.text = "立即支付0元"
        tvVIPMonth.text = "连续包月"
        tvLifePrice.text = "￥29元/终身"
        tvVIPMonth.setTextColor(resources.getColor(R.color.colorZiSe))
        tvMonthPrice.setTextColor(resources.getColor(R.color.colorTextGray))
        tvVIPLife.text = "购买终身会员"
        tvLifePrice.setTextColor(resources.getColor(R.color.colorYellow))

    }

    @SuppressLint("SetTextI18n")
    override fun observeViewModel() {
        // Registering here, before any payment can start, lets payFinish and updateCoupon receive
        // their events.
        EventBus.getDefault().register(this)

        UmengHelper.payPage(this)
        viewModel.mCouponPrice.observe(this) { it ->
            if (!it.isNullOrEmpty() && selectedPrice.isNotEmpty()) {
                // Worked example: selectedPrice "29" and coupon "5" give a button reading 24. A
                // null or empty coupon, or a plan price not yet known, goes to the else branch
                // instead.
                btnCallPay.text = "立即支付(￥" + (selectedPrice.toInt() - it.toInt()) + ")"
            } else {
                ToastUtils.showShort(R.string.network_error_tips_message)
                resetPayState()
            }
        }
        // On a null list the activity is told to finish, but the coupon post and the date logic
        // below still run, with the coupon posted as null.
        viewModel.vipInfoList.observe(this, { list ->
            if (list == null) {
                ToastUtils.showShort(R.string.network_error_tips_message)
                refreshVip()
            }
            list?.forEachIndexed { index, vipInfoData ->
                when (index) {
                    // Index 0 is taken as the monthly plan and index 1 as lifetime. A third entry
                    // shows an error and resets the texts after the first two rows were filled.
                    0 -> {
                        tvVIPMonth.text = vipInfoData.name
                        "￥${vipInfoData.price}元/月".setPriceText(tvMonthPrice)
                        monthPrice = vipInfoData.price
                    }

                    1 -> {
                        tvVIPLife.text = vipInfoData.name
                        "￥${vipInfoData.price}元/终身".setPriceText(tvLifePrice)
                        lifePrice = vipInfoData.price
                        selectedPrice = lifePrice
                    }

                    else -> {
                        ToastUtils.showShort("获取VIP信息错误")
                        resetPayState()
                    }
                }

            }
            // The coupon price comes from the first (monthly) entry, or null when the list failed
            // to load or is empty.
            viewModel.mCouponPrice.postValue(
                if (
                    !list.isNullOrEmpty() &&
                    list[0] != null
                ) {
                    list[0].coupon_price

                } else {
                    null
                }
            )
            // Order-state choice. With no stored coupon day the state is 2. Past that day the
            // coupon flag is cleared. On that exact day the state is 3 when the flag read before
            // any clearing is false, the user is logged in and the VIP flag is set. Otherwise the
            // state is 1 when the coupon flag is set and the user is logged in, else 2.
            val nowDate = getNowDateShort()
            val toDate = strToDateShort(SPUtils.getInstance().getString("sp_coupon_day"))
            SPUtils.getInstance().put("sp_coupon_compare_time", TimeUtils.getNowString())
            val nowTimeSliver = TimeUtils.getNowDate().time
            if (toDate != null) {
                val isUsedCoupon: Boolean =  SPUtils.getInstance().getBoolean(MyApplication.couponFlagKey())

                if (nowDate != null && nowDate.after(toDate)) {
                    LogUtils.d("getNowDateShort()--" + getNowDateShort())
                    SPUtils.getInstance().put(MyApplication.couponFlagKey(), false)
                }
                if (nowDate != null && nowDate.time.equals(toDate.time) && !isUsedCoupon && MyApplication.isLogin()&&SPUtils.getInstance().getBoolean(MyApplication.vipFlagKey(),false)) {
                    viewModel.orderState.postValue(3)
                }else {
                    if (SPUtils.getInstance().getBoolean(MyApplication.couponFlagKey()) && MyApplication.isLogin()) {
                        viewModel.orderState.postValue(1)
                    } else {
                        viewModel.orderState.postValue(2)
                    }
                }
            } else {
                viewModel.orderState.postValue(2)
            }
        })
        //<editor-fold desc="微信支付">
        viewModel.payRequest.observe(this, { req ->
            reportPayResult(false)
            val weiXinUtils = WeiXinUtils(this)
            weiXinUtils.wxPay(req)

        })
        //</editor-fold>
        //<editor-fold desc="支付宝支付">
        viewModel.aliOrderData.observe(this, { data ->
            GlobalScope.launch(Dispatchers.IO) {
                // The Alipay order data is handled on the IO dispatcher, off the main thread.
                viewModel.processAliOrder(data)
            }
        })
        //</editor-fold>
        viewModel.orderState.observe(this) {

            // As used here, state 0 means a coupon is available at zero value, 1 means a stored
            // coupon applies, 2 offers to claim one and 3 means none. States 0 and 3 set the value
            // directly, so the coupon observer runs at once; state 0 also posts it, so the
            // observer runs a second time later.
            when (it) {
                0 -> {

                    tvDisNo.visibility = View.GONE
                    tvDis.visibility = View.VISIBLE
                    tvDis.text = "您有一张优惠券可用"
                    viewModel.mCouponPrice.value = "0"
                    viewModel.mCouponPrice.postValue("0")
                }
                1 -> {
                    tvDisNo.visibility = View.GONE
                    tvDis.visibility = View.VISIBLE
                    val couponPrice = SPUtils.getInstance().getString("coupon_price")
                    viewModel.mCouponPrice.postValue(couponPrice)
                    // postValue is applied later on the main thread, so the label shows the stored
                    // price itself rather than the value held before this post.
                    tvDis.text = "会员限时抵扣券￥" + couponPrice


                }
                2 -> {
                    tvDisNo.visibility = View.GONE
                    tvDis.visibility = View.VISIBLE
                    tvDis.text = "点击领取"
                    viewModel.mCouponPrice.postValue("0")

                }
                3 -> {
                    viewModel.mCouponPrice.value = "0"
                    tvDisNo.visibility = View.VISIBLE
                    tvDis.visibility = View.GONE
                    tvDis.text = "暂无可用优惠券"

                }
                else -> {

                }


            }
        }

        viewModel.vipLevel.observe(this) {
            // Level 2 is treated as lifetime membership. The dialog only informs the user and does
            // not block the payment.
            if (it != null && it == 2 && MyApplication.isLogin()) {
                DialogUtils.showConfirmDialog(
                    this,
                    "我知道了",
                    "提示",
                    "您已是终身会员，是否继续支付？ 继续支付后您的会员周期将会增加一个支付周期"
                )
            }
        }

        /*
         * 监听订单支付结果状态
         */
        viewModel.orderFound.observe(this, {
            // For a found order, the level is stored as 0 when unknown. When the order used the
            // coupon (state 1), the coupon flag is cleared and the VIP flag is set. The date logic
            // and the coupon dialog read both flags on later loads.
            if (it == true) {
                ToastUtils.showShort(R.string.pay_order_succes_tips)
                reportPayResult(true)
                val level = viewModel.vipLevel.value ?: 0
                SPUtils.getInstance().put("vip_level", level)
                val state = viewModel.orderState.value
                if (state != null && state == 1) {
                    SPUtils.getInstance().put(MyApplication.couponFlagKey(), false)
                    SPUtils.getInstance().put(MyApplication.vipFlagKey(),true)
                }
                refreshVip()

            } else {
                // For an order that isn't found, only a dialog with empty handlers is shown, and
                // the screen stays open.
                DialogUtils.showConfirmDialog(
                    this,
                    object : ConfirmListener() {
                        override fun ok() {


                        }

                        override fun dismiss() {
                        }
                    },
                    "确定",
                    "提示",
                    "订单查询失败,请联系客服"
                )

            }


        })
    }

    /**
     * Every error path and the close button end the screen through this method, which just
     * finishes the activity.
     */
    private fun refreshVip() {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returning result reloads plan info, whatever its request or result code, so prices
        // and coupon state are recomputed.
        viewModel.loadVipInfo()
    }

    override fun initClickListeners() {
        clickDelay(btnCallPay) {
            UmengHelper.startPay(this)

            // A user who isn't logged in is sent to login and no order is requested.
            if (!MyApplication.isLogin()) {
                showLogin()
            } else {
                // Channel 1 is WeChat and 2 is Alipay, matching reportPayResult. Any other value,
                // including null before a checkbox tap, requests nothing. Pay mode 1 takes the
                // level of entry 0 (monthly); mode 2 or unset takes entry 1 (lifetime), matching
                // the default selectedPrice.
                when (viewModel.payChannel.value) {
                    1 -> {
                        var vipLevel: Int? = null
                        when (viewModel.payMode.value) {
                            1 -> {
                                vipLevel = viewModel.vipInfoList.value?.get(0)?.level
                            }
                            2 -> {
                                vipLevel = viewModel.vipInfoList.value?.get(1)?.level
                            }
                            else -> {
                                vipLevel = viewModel.vipInfoList.value?.get(1)?.level
                            }
                        }

                        val map = HashMap<String, String>()
                        map["vip_type"] = vipLevel.toString()
                        map["app_pay"] = "1"
                        map["pay_type"] = "1"
                        // The first assignment only survives when the state is 1. Worked example:
                        // state 3 gives "3", then "0"; a null state gives "null", then "0".
                        map["is_coupon"] = viewModel.orderState.value.toString()
                        if (viewModel.orderState.value != 1) {

                            map["is_coupon"] = "0"
                        }
                        viewModel.launchOnlyresult(viewModel.wxPayRequest(map), viewModel.onWxOrderSuccess)
                    }
                    2 -> {
                        var vipLevel: Int? = null
                        when (viewModel.payMode.value) {
                            1 -> {
                                vipLevel = viewModel.vipInfoList.value?.get(0)?.level
                            }
                            2 -> {
                                vipLevel = viewModel.vipInfoList.value?.get(1)?.level
                            }
                            else -> {
                                vipLevel = viewModel.vipInfoList.value?.get(1)?.level
                            }
                        }

                        val map = HashMap<String, String>()
                        map["vip_type"] = vipLevel.toString()
                        map["app_pay"] = "1"
                        map["is_coupon"] = viewModel.orderState.value.toString()
                        // Apart from pay_type "2" and the Alipay request and callback, this branch
                        // builds the same parameters as the WeChat branch.
                        map["pay_type"] = "2"
                        if (viewModel.orderState.value != 1) {
                            map["is_coupon"] = "0"
                        }
                        viewModel.launchOnlyresult(viewModel.aliPayRequest(map), viewModel.onAliOrderSuccess)
                    }

                }
            }

        }
        tvDis.click {
            // Taps are ignored in state 3. With the coupon flag set, a bottom dialog shows the
            // stored price, passing 1 when the state is 0 and 0 otherwise. Without the flag, the
            // coupon claim dialog opens.
            if (viewModel.orderState.value != 3) {
                if (SPUtils.getInstance().getBoolean(MyApplication.couponFlagKey())) {
                    val state = viewModel.orderState.value == 0
                    var code = SPUtils.getInstance().getString("coupon_price") ?: ""

                    val bottomDialog = DialogUtils.showBottomDialog(
                        this,
                        code,
                        if (state) 1 else 0
                    )

                    bottomDialog.onSelectListener =
                        object : BottomDialogListener() {
                            override fun selected() {
                                if (MyApplication.isLogin()) {
                                    // The posted state is delivered after this handler returns, so
                                    // the state-1 branch reads the price that the next statement
                                    // stores.
                                    viewModel.orderState.postValue(1)
                                    SPUtils.getInstance().put(
                                        "coupon_price", viewModel.mCouponPrice.value
                                    )
                                    SPUtils.getInstance()
                                        .put(
                                            MyApplication.couponFlagKey(),
                                            true
                                        )
                                } else {
                                    showLogin()
                                }

                            }
                        }
                } else {
                    val couponDialog = CouponDialog(
                        this,
                        object : CouponDialogListener() {
                            override fun success() {

                                // A VIP user's claim clears the coupon flag instead of storing a
                                // price. Either way the plan reload below recomputes the order
                                // state from the updated flags.
                                if (SPUtils.getInstance().getBoolean(MyApplication.vipFlagKey(),false)){
                                    SPUtils.getInstance().put(MyApplication.couponFlagKey(), false)

                                }else {
                                    SPUtils.getInstance()
                                        .put("coupon_price", viewModel.mCouponPrice.value)
                                    SPUtils.getInstance().put(MyApplication.couponFlagKey(), true)
                                }
                                viewModel.loadVipInfo()

                            }


                                },
                        3
                    )
                    couponDialog.show(supportFragmentManager, "")
                }
            }
        }
        tvPrivate.click {
            toPrivacyPolicy()
        }
        tvAgreement.click {
            toUserAgreement()

        }
        checkWXPay.click {
            // The two checkboxes act as one choice. payChannel, not the check state, is what the
            // pay button reads.
            viewModel.payChannel.value = 1
            checkWXPay.isChecked = true
            checkALIPay.isChecked = false
        }
        checkALIPay.click {
            viewModel.payChannel.value = 2
            checkALIPay.isChecked = true
            checkWXPay.isChecked = false
        }
        llLifeVIP.click {
            viewModel.payMode.value = 2
            selectedPrice = lifePrice
            // Assigning the current value back re-fires the coupon observer, so the pay label is
            // recomputed with the new selectedPrice.
            viewModel.mCouponPrice.value = viewModel.mCouponPrice.value
            llLifeVIP.background = resources.getDrawable(R.mipmap.ic_vip_sel)
            llMontVIP.background = resources.getDrawable(R.mipmap.ic_vip_un_sel)
        }
        llMontVIP.click {
            viewModel.payMode.value = 1
            selectedPrice = monthPrice
            viewModel.mCouponPrice.value = viewModel.mCouponPrice.value
            llMontVIP.background = resources.getDrawable(R.mipmap.ic_vip_sel)
            llLifeVIP.background = resources.getDrawable(R.mipmap.ic_vip_un_sel)
        }
        ivClose.click {
           refreshVip()
        }


    }

    /**
     * Sends one analytics hit per call. The query holds the channel, order number, result and
     * amount, and goes to AnalyticsHelper's host as an encoded GET. Channel 1 is named weixin and
     * any other value alipay. On success, extra events record whether the coupon (state 1) was
     * used.
     */
    private fun reportPayResult(isSuccess: Boolean) {
        val payType = when (viewModel.payChannel.value) {
            1 -> "weixin"
            else -> "alipay"
        }

        if (isSuccess) {
            UmengHelper.payResult(this, true)
            if (viewModel.orderState.value != 1) {
                UmengHelper.paySuccessNoCoupon(this)

            } else {
                UmengHelper.paySuccessUseCoupon(this)

            }
        }
        val orderId = viewModel.orderNo.value ?: ""
        // Worked example: selectedPrice "29" and coupon "5" give an amount of 24.0.
        val payMoney = (selectedPrice.toInt() - viewModel.mCouponPrice.value!!.toInt()).toFloat()
        val chItBuffer = StringBuilder(AnalyticsHelper.buildPrefix("pay"))
            .append("&payment_channel=")
            .append(payType)
            .append("&payment_order=")
            .append(orderId) // 支付渠道 支付单号
            .append("&payment_status=")
            .append(isSuccess) // 支付结果
            .append("&payment_type=")
            .append(payType) // 支付方式
            .append("&payment_sum=")
            .append(payMoney) // 支付金额
            .append("&payment_tags=")
            .append("") // 支付标签
            .toString()

        val url =
            "http://" + AnalyticsHelper.host + "/count.do?sc=" + AnalyticsHelper.encode(
                chItBuffer
            )
        HttpUtils.get(url, ReportCallback(url))
        LogUtils.d(
            buildString {
                append("payType=")
                append(payType)
                append("   payId=")
                append(viewModel.orderNo.value)
                append(" isSucceed=")
                append(isSuccess)
                append("  money=")
                append((selectedPrice.toInt() - viewModel.mCouponPrice.value!!.toInt()))
                append(" payTags= ")
            }
        )
    }

    /**
     * With no thread mode given, EventBus delivers this on the posting thread. Any status other
     * than 0 is reported as a failed payment.
     */
    @Subscribe
    fun payFinish(event: PayResultEvent) {
        LogUtils.d("payFinish----》" + event.status)
        if (event.status != 0) {
            UmengHelper.payResult(this, false)
        }
        when (event.status) {
            -2 -> {
                ToastUtils.showShort(R.string.pay_cancle_tips)

            }
            0 -> {
                // Status 0 only starts an order query; success is decided later by the orderFound
                // observer.
                viewModel.queryOrderStatus()

            }
            else -> {
                ToastUtils.showShort(R.string.weixin_pay_failure_tips)
                refreshVip()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setToolBarMarginTop(ivClose)
        StatusBar.setColor(this, resources.getColor(2131034190))
    }

    override fun getLayoutId() = R.layout.activity_pay

    /**
     * Delivered on the main thread because it touches views. It reloads plan info and restores the
     * lifetime highlight; the reload sets selectedPrice back to lifePrice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateCoupon(ev: CouponUpdateEvent) {
        viewModel.loadVipInfo()
        llLifeVIP.background = resources.getDrawable(R.mipmap.ic_vip_sel)
        llMontVIP.background = resources.getDrawable(R.mipmap.ic_vip_un_sel)
    }

    /**
     * Colours and enlarges the text from "￥" up to "元". setSpan's end index is exclusive, so in
     * "￥29元/月" the span covers indices 0 to 2, the "￥29" part, and the unit stays plain.
     */
    private fun String.setPriceText(tv: TextView) {
        val textBuilder = SpannableStringBuilder(this)
        val greenSpan = ForegroundColorSpan(resources.getColor(R.color.colorMoney))
        val larSpan = AbsoluteSizeSpan(DensityUtils.sp2px(this@PayActivity, 25f))
        textBuilder.setSpan(
            greenSpan,
            textBuilder.toString().indexOf("￥", 0, false),
            textBuilder.toString().indexOf("元", 0, false),
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        textBuilder.setSpan(
            larSpan,
            textBuilder.toString().indexOf("￥", 0, false),
            textBuilder.toString().indexOf("元", 0, false),
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        tv.text = textBuilder
    }

}
