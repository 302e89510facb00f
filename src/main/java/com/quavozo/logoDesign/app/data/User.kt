/*
 * Holds a user's profile and membership fields; the birthday parts, both openids and vip_end are
 * typed Any, so callers must check their runtime type before use.
 */
package com.quavozo.logoDesign.app.data

data class User(
    val avatar: String,
    val birthday_day: Any,
    val birthday_month: Any,
    val birthday_year: Any,
    val id: Int,
    val login_type: Int,
    val name: String,
    val nickname: String,
    val qq_openid: Any,
    val sex: Int,
    val user_no: String,
    val vip_end: Any,
    val vip_level: Int,
    val vip_start: String,
    val wx_openid: Any
)
