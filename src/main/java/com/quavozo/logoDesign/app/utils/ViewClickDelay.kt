package com.quavozo.logoDesign.app.utils

object ViewClickDelay {
    /**
     * One global record covers all views, so only the most recently clicked view is throttled.
     */
    var hash: Int = 0//上一次点击控件的hash
    var lastClickTime: Long = 0//上一次点击控件的时间
    var SPACE_TIME: Long = 1500//时间间隔
}
