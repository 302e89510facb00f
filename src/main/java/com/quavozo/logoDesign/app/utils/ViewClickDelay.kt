/*
 * Throttles clicks through one shared hash and time: another view's click always runs, a repeat on
 * the same view only after more than 1500 ms.
 */
package com.quavozo.logoDesign.app.utils

import android.view.View

object ViewClickDelay {
    var hash: Int = 0//上一次点击控件的hash
    var lastClickTime: Long = 0//上一次点击控件的时间
    var SPACE_TIME: Long = 1500//时间间隔
}

/**
 * 根据hashCode，防止短时间内将一个View快速点击，
 * 默认间隔1.5s，使用方式：View.clickDelay { }
 */
fun View.clickDelay(clickAction: () -> Unit) {
    this.setOnClickListener {
        if (this.hashCode() != ViewClickDelay.hash) {
            ViewClickDelay.hash = this.hashCode()
            ViewClickDelay.lastClickTime = System.currentTimeMillis()
            clickAction()
        } else {
            // Ignored clicks keep the old time: clicks at 0, 1000 and 1600 ms run the first and
            // third.
            if (System.currentTimeMillis() - ViewClickDelay.lastClickTime > ViewClickDelay.SPACE_TIME) {
                ViewClickDelay.lastClickTime = System.currentTimeMillis()
                clickAction()
            }
        }
    }
}
