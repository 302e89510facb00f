/*
 * Holds one user's account, profile and membership fields as an immutable value with no logic of
 * its own.
 */
package com.quavozo.logoDesign.app.data

/**
 * Only avatar has a default, so every other field must be passed in; the Any-typed fields are
 * non-null but untyped, so readers must check their runtime type.
 */
data class UserData(
    val avatar: String? = null,
    val birthday_day: String?,
    val birthday_month: String?,
    val birthday_year: String?,
    val created_at: String?,
    val device_no: String?,
    val h5_pay_url: String?,
    val id: Int,
    val is_bind_phone: Int,
    val login_type: Int,
    val name: String,
    val nickname: String,
    val product_num: String,
    val qq_openid: Any,
    val sex: Int,
    val token: String,
    val user_no: String,
    val user_type: Int,
    val vip_end: Any,
    val vip_level: Int,
    val vip_start: Any,
    val vip_times: Int,
    val vip_times_used: Int,
    val wx_openid: Any,
    val wx_unionid: Any,
)
