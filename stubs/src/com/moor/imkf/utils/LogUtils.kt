// Stand-in for the 7moor chat SDK's LogUtils (com.moor.imkf), which no registry serves.
package com.moor.imkf.utils

import android.util.Log

object LogUtils {
    fun i(msg: String) {
        Log.i("7moor", msg)
    }
}
