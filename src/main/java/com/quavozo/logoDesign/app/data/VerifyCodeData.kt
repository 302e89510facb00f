/*
 * Carries a single integer code as an immutable value.
 */
package com.quavozo.logoDesign.app.data

data class VerifyCodeData(
    val code: Int
)
