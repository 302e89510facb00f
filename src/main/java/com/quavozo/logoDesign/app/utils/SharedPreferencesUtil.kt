/*
 * Stores typed key-value settings. getValue and saveValue pick an SPStaticUtils read or write from
 * the runtime type of the default or value. The user methods write login fields through saveValue.
 * saveUser also writes the token, saveUserInfo leaves it as it is, and clearUser overwrites every
 * field with an empty value.
 */
package com.quavozo.logoDesign.app.utils

import android.content.Context
import android.content.SharedPreferences

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.Utils
import com.quavozo.logoDesign.app.data.UserData
import com.quavozo.logoDesign.app.data.UserInfoData

class SharedPreferencesUtil {

    val TAG = "SharedPreferencesUtil"

    /**
     * Opened lazily on first access, using the application context in private mode.
     */
    val prefs: SharedPreferences by lazy { Utils.getApp().getSharedPreferences("default", Context.MODE_PRIVATE) }

    /**
     * The type of the default picks the getter, so getValue("token", "") returns a String typed as
     * Any, and callers must convert it; a default such as a Double throws
     * IllegalArgumentException.
     */
    fun getValue(key: String, defaultValue: Any): Any = with(prefs) {
        return when (defaultValue) {
            is String -> {
                SPStaticUtils.getString(key, defaultValue)
            }
            is Int -> {
                SPStaticUtils.getInt(key, defaultValue)
            }
            is Long -> {
                SPStaticUtils.getLong(key, defaultValue)
            }
            is Boolean -> {
                SPStaticUtils.getBoolean(key, defaultValue)
            }
            is Float -> {
                SPStaticUtils.getFloat(key, defaultValue)
            }
            else -> {
                throw IllegalArgumentException("Unsupport type")
            }
        }
    }

    /**
     * A null value writes nothing and keeps what was stored; a value of any other unsupported
     * type, such as a Double, throws IllegalArgumentException.
     */
    fun <T> saveValue(key: String, value: T) = with(prefs.edit()) {
        when (value) {
            null -> {
            }
            is String -> {
                SPStaticUtils.put(key, value)
            }
            is Int -> {
                SPStaticUtils.put(key, value)
            }
            is Long -> {
                SPStaticUtils.put(key, value)
            }
            is Boolean -> {
                SPStaticUtils.put(key, value)
            }
            is Float -> {
                SPStaticUtils.put(key, value)
            }
            else -> {
                throw IllegalArgumentException("Unsupport type")
            }
        }

    }

    fun saveUser(model: UserData?) {
        // A null model returns before anything is written.
        if (model == null) return
        saveValue("is_login", true)
        saveValue("name", model.name)
        LogUtils.e("saveUser")
        saveValue("token", model.token)
        saveValue("avatar", model.avatar ?: "")
        saveValue("user_no", model.user_no)
        saveValue("vip_level", model.vip_level)
        saveValue("nickname", model.nickname)
        saveValue("user_no", model.user_no)
    }


    fun saveUserInfo(model:UserInfoData?) {
        if(model==null)return
        // Unlike saveUser, this does not write the token, so a stored token survives.
        saveValue("is_login", true)
        saveValue("name", model.name)
        saveValue("avatar", model.avatar ?: "")
        saveValue("vip_level", model.vip_level)
        saveValue("nickname", model.nickname)
        saveValue("user_no", model.user_no)
    }
    fun clearUser() {
        // The keys are overwritten rather than removed, so getValue later returns these values
        // (false, "" or "0") instead of the caller's default.
        saveValue("is_login", false)
        saveValue("name", "")
        saveValue("avatar", "")
        saveValue("token", "")
        saveValue("vip_level", "0")
        saveValue("nickname", "")
        saveValue("user_no", "")
    }
}
