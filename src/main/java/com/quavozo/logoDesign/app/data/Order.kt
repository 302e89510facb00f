/*
 * Holds an order's details; every field is nullable, so readers must handle missing values.
 */
package com.quavozo.logoDesign.app.data

data class Order(
    val order_id: Int?,
    val order_no: String?,
    val order_price: Int?,
    val pay_time: String?,
    val pay_type: String?,
    val vip_end: String?,
    val vip_name: String?,
    val vip_start: String?
)
