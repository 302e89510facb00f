/*
 * Saves the first VIP entry's coupon_price to shared preferences; an empty list throws
 * IndexOutOfBoundsException.
 */
package com.quavozo.logoDesign.app.viewmodel

import com.blankj.utilcode.util.SPUtils
import com.quavozo.logoDesign.app.data.VIPInfoData

object CouponPriceSaver : (List<VIPInfoData>) -> Unit {
    override fun invoke(couponPriceResult: List<VIPInfoData>) {
        SPUtils.getInstance()
            .put("coupon_price", couponPriceResult[0].coupon_price)
    }

}
