/*
 * Holds one entry's fields; the @SerializedName keys equal the property names, and the mutable
 * check field defaults to false.
 */
package com.quavozo.logoDesign.app.data

import com.google.gson.annotations.SerializedName

data class GenerateData(
    val id: Int,
    val order_by: Int,
    val product_num: String,
    @SerializedName(value = "cate_name") val cate_name: String,
    @SerializedName(value = "type_name") val type_name: String,
    var check: Boolean? = false,
)
