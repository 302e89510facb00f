/*
 * Bundles login request values; defaults set user_type to "1", type to "2", and the others empty.
 */
package com.quavozo.logoDesign.app.data

data class LoginRequestData(
    val name: String = "",
    val code: String = "",
    val user_type: String = "1",
    val type: String = "2",
    val third_code: String = ""
)
