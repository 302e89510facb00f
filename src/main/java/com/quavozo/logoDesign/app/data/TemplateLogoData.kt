/*
 * Holds the template groups as a list of TypeData entries.
 */
package com.quavozo.logoDesign.app.data

data class TemplateLogoData(
    val type_data_list: List<TypeData>
)
