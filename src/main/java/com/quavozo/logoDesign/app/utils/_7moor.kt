/*
 * Top-level initSdk accepts an activity; its body runs no statements.
 */
package com.quavozo.logoDesign.app.utils

import androidx.appcompat.app.AppCompatActivity

fun initSdk(activity:AppCompatActivity ) {
}
