/*
 * Runs a 60 second send countdown: each tick writes the remaining seconds to countdown, finishing
 * sets enableSend, and clearing the view model cancels the timer.
 */
package com.quavozo.logoDesign.app.viewmodel

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.quavozo.logoDesign.app.base.LogoBaseViewModel

class LoginVM : LogoBaseViewModel() {

    val repository by lazy(LoginRepositoryProvider)
    val countdown = MutableLiveData<Int>()
    val enableSend = MutableLiveData<Boolean>()
    // 60 秒倒计时，每秒回调一次
    val timer by lazy {
        object : CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59,500 ms left shows as 59.
                countdown.value = (millisUntilFinished / 1000).toInt()
            }

            override fun onFinish() {
                enableSend.value = true
            }
        }
    }

    override fun onCleared() {
        timer.cancel()
    }
}
