/*
 * Carries a phone number for a code request; type defaults to "2".
 */
package com.quavozo.logoDesign.app.data

data class SendCodeRequestData(
    val phone_num: String = "",
    val type: String = "2"
)
