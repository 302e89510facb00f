// Stand-in for the LBStat statistics client (com.lbsw.stat), which no registry serves: records what it is given in the log.
package com.lbsw.stat

import android.util.Log

object LBStat {
    private const val TAG = "LBStat"

    fun start() {
        Log.i(TAG, "start")
    }

    fun active() {
        Log.i(TAG, "active")
    }

    fun pay(payType: String, payId: String, isSucceed: Boolean, channel: String, money: Float, tags: String) {
        Log.i(TAG, "pay type=$payType id=$payId succeed=$isSucceed channel=$channel money=$money tags=$tags")
    }
}
