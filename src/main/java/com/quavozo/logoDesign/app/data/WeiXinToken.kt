/*
 * Five string token fields, each with a default, so no-argument construction works.
 */
package com.quavozo.logoDesign.app.data

data class WeiXinToken(
    val access_token: String = "",
    val expires_in: String = "",
    val refresh_token: String = "",
    val scope: String = "",
    val unionid: String = ""
)
