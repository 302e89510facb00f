/*
 * A template category: its id, its name, its Mould list, and a mutable check flag that starts
 * false.
 */
package com.quavozo.logoDesign.app.data

data class TypeData(
    val mould_list: List<Mould>,
    val type_id: Int,
    var check:Boolean = false,
    val type_name: String
)
