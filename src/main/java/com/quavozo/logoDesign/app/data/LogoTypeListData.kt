/*
 * Pairs two non-null GenerateData lists, industry_cate_list and style_type_list.
 */
package com.quavozo.logoDesign.app.data

data class LogoTypeListData(
    val industry_cate_list: List<GenerateData>,
    val style_type_list: List<GenerateData>
)
