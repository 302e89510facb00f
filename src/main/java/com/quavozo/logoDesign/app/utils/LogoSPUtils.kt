/*
 * Wraps shared preferences for the logged-in user and a daily coupon marker. saveUser and
 * clearUser write the same key set and post LoginEvent with 0 or 1 so subscribers can refresh,
 * while setCouponData compares the stored yyyy-MM-dd day with today.
 */
package com.quavozo.logoDesign.app.utils

import com.quavozo.logoDesign.app.base.MyApplication
import com.quavozo.logoDesign.app.data.UserData
import d5.LoginEvent
import n2.LogUtils2
import n2.SpUtils
import org.greenrobot.eventbus.EventBus

class LogoSPUtils {

    companion object {
        fun clearChe() {
            // Removes every key in the preferences, not only the user ones.
            SpUtils.getInstance().preferences.edit().clear().apply()
        }

        fun clearUser() {
            val sp = SpUtils.getInstance()
            sp.put("is_login", false)
            sp.put("name", "")
            sp.put("token", "")
            sp.put("avatar", "")
            sp.put("vip_level","")
            sp.put("nickname","")
            sp.put("user_no","")

            EventBus.getDefault().post(LoginEvent(1))

        }

        fun saveUser(userData: UserData) {
            val sp = SpUtils.getInstance()
            sp.put("is_login", true)
            sp.put("name", userData.name)
            sp.put("token", userData.token)
            sp.put("avatar", userData.avatar ?: "")
            sp.put("vip_level",userData.vip_level)
            sp.put("nickname",userData.nickname)
            sp.put("user_no",userData.user_no)
            EventBus.getDefault().post(LoginEvent(0))
        }

        fun setCouponData(){
            val newDate = getNowDateShort()
            var sameData = strToDateShort(SpUtils.getInstance().getString("sp_coupon_day"))
            // No stored day, or text that fails to parse, counts as a first visit and records
            // today.
            if (sameData==null){
                LogUtils2.log("getNowDateShort()--${getNowDateShort()}")
                SpUtils.getInstance().put(MyApplication.getContext(),true)
                SpUtils.getInstance().put("sp_coupon_day", dateToStrLong(getNowDateShort()))
            }else{
                if(newDate!=null){
                    // Both days are midnight values, so the marker is written at most once per
                    // calendar day: a day stored yesterday is updated, one stored today is left
                    // alone.
                    if(newDate.after(sameData)){
                        LogUtils2.log("getNowDateShort()--${getNowDateShort()}")
                        SpUtils.getInstance().put(MyApplication.getContext(),true)
                        SpUtils.getInstance().put("sp_coupon_day", dateToStrLong(getNowDateShort()))
                    }
                }
            }
        }
    }
}
