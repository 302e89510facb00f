/*
 * Immutable record of one user's account, login, profile and VIP values; being a data class, it
 * gets field-based equality and copy.
 */
package com.quavozo.logoDesign.app.data

/**
 * No field has a default, so every value must be given, and the Any fields take any non-null
 * value.
 */
data class UserInfoData(
    val avatar: String,
    val birthday_day: Any,
    val birthday_month: Any,
    val birthday_year: Any,
    val created_at: String,
    val device_no: Any,
    val h5_pay_url: String,
    val id: Int,
    val is_bind_phone: Int,
    val login_time: String,
    val login_type: Int,
    val name: String,
    val nickname: String,
    val product_num: String,
    val qq_openid: Any,
    val sex: Int,
    val user_no: String,
    val user_type: Int,
    val vip_end: Any,
    val vip_level: Int,
    val vip_start: String,
    val vip_times: Int,
    val vip_times_used: Int,
    val wx_openid: String,
    val wx_unionid: String
)
