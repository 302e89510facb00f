/*
 * Sets up the home screen when created: it starts loading the coupon price and decides whether to
 * raise the coupon dialog. The stored coupon day and compare time can clear the shown flag. Then,
 * depending on login state, showCouponDialog is set either after the user info call or straight
 * away. selectedTab starts at 0.
 */
package com.quavozo.logoDesign.app.viewmodel

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.quavozo.logoDesign.app.base.LogoBaseViewModel
import com.quavozo.logoDesign.app.base.MyApplication
import com.quavozo.logoDesign.app.utils.getNowDateShort
import com.quavozo.logoDesign.app.utils.strToDateShort
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import repository.LogoRepository
import java.util.Date

class HomeViewModel : LogoBaseViewModel() {

    val showCouponDialog = MutableLiveData<Boolean>()

    val selectedTab = MutableLiveData<Int>()

    init {
        loadCouponPrice()

        //处理优惠券弹窗的展示
        val timeShortYMD = getNowDateShort()
        val couponDay = strToDateShort(SPUtils.getInstance().getString("sp_coupon_day"))
        // With no stored compare time the default is now, so the elapsed time is about 0 and only
        // the date check can clear the flag.
        val couponTime = SPUtils.getInstance().getLong("sp_coupon_compare_time", TimeUtils.getNowMills())
        val nowTime = Date().time
        // Example: if the stored day is yesterday, today is after it and the flag is cleared; a
        // null stored day skips the reset entirely.
        if (couponDay != null && ((timeShortYMD != null && timeShortYMD.after(couponDay)) || nowTime - couponTime >= 7200000)) {
            //超过优惠日期或距记录时间满两小时，则重置展示标记
            SPUtils.getInstance().put(MyApplication.getCouponShownKey(), false)
        }
        if (MyApplication.isLogin()){
            launchOnlyresult({
                LogoRepository.getInstance().apiService.getUserInfo()
            }, {
                if (!SPUtils.getInstance().getBoolean(MyApplication.getCouponShownKey())) {
                    showCouponDialog.value = true
                }
            })
        }else{
            if (!SPUtils.getInstance().getBoolean(MyApplication.getCouponShownKey())){
                showCouponDialog.value = true
            }
        }

        // For a logged-in user with the flag unset, this also posts true from a background
        // coroutine, so the event can come before the user info call returns.
        if (MyApplication.isLogin() && !SPUtils.getInstance().getBoolean(MyApplication.getCouponShownKey(), false)){
            GlobalScope.launch {
                showCouponDialog.postValue(true)
            }
        }

        selectedTab.value = 0
    }

    fun loadCouponPrice() {
        launchOnlyresult({
            //优惠券金额
            LogoRepository.getInstance().apiService.getVipInfo()
        }, CouponPriceSaver)
    }
}
