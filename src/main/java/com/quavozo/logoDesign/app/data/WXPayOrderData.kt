package com.quavozo.logoDesign.app.data

//微信支付订单信息
class WXPayOrderData(
    val appid: String = "YOUR_WX_APP_ID",
    val partnerid: String = "YOUR_PARTNER_ID",
    val prepayid: String = "YOUR_PREPAY_ID",
    val timestamp: String = "1592275485",
    val noncestr: String = "YOUR_NONCE_STR",
    val packageValue: String = "Sign=WXPay",
    val sign: String = "YOUR_SIGN"
)
