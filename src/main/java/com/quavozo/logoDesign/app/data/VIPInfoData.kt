/*
 * A VIP option record; time is typed Any, so it can hold whatever value is assigned to it.
 */
package com.quavozo.logoDesign.app.data

data class VIPInfoData(
    val c_name: String,
    val cid: Int,
    val coupon_price: String,
    val dis_price: Int,
    val id: Int,
    val level: Int,
    val name: String,
    val pingyin: String,
    val price: String,
    val product_num: String,
    val time: Any
)
