/*
 * Pairs an order with its user; neither field may be null.
 */
package com.quavozo.logoDesign.app.data

data class FindOrderData(
    val order: Order,
    val user: User
)
