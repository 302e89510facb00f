/*
 * Holds the observable state for paying: VIP plan list, payment mode and channel, coupon, VIP
 * level, order number and order results. Construction loads the plan list, sets the starting mode
 * and channel, and fetches the server VIP state into orderState when a user is logged in. Set
 * orderNo before calling queryOrderStatus, which reports its outcome through orderFound.
 */
package com.quavozo.logoDesign.app.viewmodel

import com.aleyn.mvvm.base.BaseViewModel
import com.quavozo.logoDesign.app.base.MyApplication
import com.quavozo.logoDesign.app.data.OrderAliData
import com.quavozo.logoDesign.app.data.VIPInfoData
import com.tencent.mm.opensdk.modelpay.PayReq
import livedata.LiveValue
import repository.ApiRepository
import util.SpUtils

class PayViewModel : BaseViewModel() {
    val payMode: LiveValue<Int?> = LiveValue()

    //支付渠道
    val payChannel: LiveValue<Int?> = LiveValue()

    //vip会员信息数据
    val vipInfoList: LiveValue<List<VIPInfoData>?> = LiveValue()

    //微信支付信息
    val payRequest: LiveValue<PayReq?> = LiveValue()

    //订单状态
    val orderState: LiveValue<Int?> = LiveValue()

    //支付宝充值信息
    val aliOrderData: LiveValue<OrderAliData?> = LiveValue()

    //订单编号
    val orderNo: LiveValue<String?> = LiveValue()

    //订单是否验证通过 true 表示通过
    val orderFound: LiveValue<Boolean?> = LiveValue()

    //优惠码
    var couponCode = LiveValue<String?>()

    //VIP等级
    var vipLevel: LiveValue<Int?> = LiveValue()

    init {
        loadVipInfo()
        payMode.value = 2
        payChannel.value = 1

        //如果已经登录检查服务器vip信息
        if (MyApplication.isLoggedIn())
            // Skipped for a guest, so orderState stays null in that case; success stores the
            // returned state unchanged.
            a(
                    block = {
                        ApiRepository.getInstance().getService().getVipState(MyApplication.getUserId())
                    },
                    success = {
                        orderState.value = it
                    },
                    isShowDialog = true
            )
    }


    fun loadVipInfo() {
        // Success saves the first plan's coupon_price under the key coupon_price, so the returned
        // list must be non-empty; on error vipInfoList becomes null instead of keeping an older
        // list.
        a(
                block = {
                    ApiRepository.getInstance().getService().getVipInfo()
                },
                success = {
                    //保存优惠价格
                    SpUtils.getInstance().put("coupon_price", it[0].coupon_price)
                    vipInfoList.value = it
                },
                error = {
                    vipInfoList.value = null
                },
                isShowDialog = true
        )
    }

    //查询单个充值订单的状态
    fun queryOrderStatus() {
        // orderFound only tells whether the findOrder success or error branch ran, since the
        // result itself is discarded, and orderNo is read inside the block.
        a(
                block = {
                    val orderNo = orderNo.value ?: ""
                    ApiRepository.getInstance().getService().findOrder(orderNo, MyApplication.getUserId())
                },
                success = {
                    orderFound.value = true
                },
                error = {
                    orderFound.value = false
                }
        )
    }
}
