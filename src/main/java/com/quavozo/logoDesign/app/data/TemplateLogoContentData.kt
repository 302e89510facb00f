/*
 * Groups a non-null list of Mould items under one title.
 */
package com.quavozo.logoDesign.app.data

data class TemplateLogoContentData(
    val title: String,
    val list: List<Mould>,
)
