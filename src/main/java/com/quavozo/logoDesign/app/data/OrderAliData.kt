/*
 * Carries an order number and pay form, both defaulting to empty strings.
 */
package com.quavozo.logoDesign.app.data

data class OrderAliData(
    val order_no: String? = "",
    val pay_form: String? = ""
)
