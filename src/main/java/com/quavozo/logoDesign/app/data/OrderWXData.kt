/*
 * Order number and pay type with a required WXPayOrderData payload, kept as a plain class.
 */
package com.quavozo.logoDesign.app.data

class OrderWXData(
    val order_no: String? = "",
    val pay_type: String? = "",
    val pay_url: WXPayOrderData
)
