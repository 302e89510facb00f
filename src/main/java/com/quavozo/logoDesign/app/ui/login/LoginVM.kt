/*
 * Drives phone-number login. sendVerifyCode asks the repository for a code and, on success, starts
 * a 60-second timer whose ticks post the remaining whole seconds to countDownText, ending at 0.
 * login checks that both inputs are non-empty, sends a request with fixed user_type and type
 * values, saves the returned user through SharedPreferencesUtil and sets loginSuccess to true.
 * Failures are reported only as toasts. The timer is created on first use and cancelled in
 * onCleared.
 */
package com.quavozo.logoDesign.app.ui.login

import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.quavozo.logoDesign.app.base.LogoBaseViewModel
import com.quavozo.logoDesign.app.data.UserData
import com.quavozo.logoDesign.app.network.request.ApiNetWork
import com.quavozo.logoDesign.app.utils.SharedPreferencesUtil

class LoginVM : LogoBaseViewModel() {

    private val homeRepository: ApiNetWork by lazy { ApiNetWork.instance }

    val loginData = MutableLiveData<UserData>()
    val loginSuccess = MutableLiveData<Boolean>()


    val countDownText = MutableLiveData<Int>()
    /**
     * 验证码倒计时
     */
    val countDownTimer: CountDownTimer by lazy {
        // Runs for 60000 ms with a tick every 1000 ms; integer division turns a tick with 42300 ms
        // left into 42, and onFinish posts 0.
        object : CountDownTimer(60*1000, 1000) {
            override fun onFinish() {
                countDownText.postValue(0)
            }

            override fun onTick(millisUntilFinished: Long) {
                Log.e("LoginVM","" + millisUntilFinished)
                countDownText.postValue((millisUntilFinished / 1000).toInt())
            }
        }
    }

    /**
     * The countdown stops with the login screen.
     */
    override fun onCleared() {
        super.onCleared()
        // Cancelling here stops the timer from posting countdown values after the view model is
        // gone.
        countDownTimer.cancel()
    }

    /**
     * 登陆
     */
    fun login(phone: String, verify_code: String) {
        val map = HashMap<String, String>()
        map["user_type"] = "1"
        map["type"] = "2"
        map["name"] = phone
        map["code"] = verify_code

        // An empty phone or code shows a toast and returns before any network call, so the map
        // built above is then never sent.
        if (phone.isEmpty()) {
            ToastUtils.showShort("手机号不能未空")
            return
        }

        if (verify_code.isEmpty()) {
            ToastUtils.showShort("验证码不能未空")
            return
        }
        launchGo({
            var result = homeRepository.login(map)
            if (result.isSuccess()) {
                val sharedPreferencesUtil = SharedPreferencesUtil()
                sharedPreferencesUtil.saveUser(result.data)
                loginSuccess.value = true
            } else {
                ToastUtils.showShort("${result.message}")
            }}
        )

    }

    /**
     * 发送验证码
     */
    fun sendVerifyCode(phone: String) {
        launchGo({
            var result = homeRepository.sendVerifyCode("2",phone)
            if (result.isSuccess()) {
                ToastUtils.showShort("发送成功")
                countDownTimer.start()
            } else {
                ToastUtils.showShort(result.message.toString())
            }}
        )

    }
}
