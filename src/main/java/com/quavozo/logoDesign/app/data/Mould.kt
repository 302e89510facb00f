/*
 * Holds one item's id, img, source and type strings, plus Int fields is_icon and is_vip.
 */
package com.quavozo.logoDesign.app.data

data class Mould(
    val id: Int,
    val is_icon: Int,
    val img: String,
    val industry_cate: String,
    val is_vip: Int,
    val source: String,
    val style_type: String
)
