/*
 * Groups one record's created_at, id, uid, product number, svg fields and thumbnail.
 */
package com.quavozo.logoDesign.app.data

data class LibraryData(
    val created_at: String,
    val id: Int,
    val product_num: String,
    val svg: String,
    val svg_data: String,
    val thumbnail: String,
    val uid: Int
)
