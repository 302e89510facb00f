/*
 * Tracks open LogoBaseActivity instances on a stack held in companion-object state and shared
 * through the lazily created appManager instance. Screens are pushed by addActivity, the top one
 * is read or finished from the end of the stack, and named ones are removed before they finish;
 * AppExit finishes every entry and then ends the process.
 */
package com.quavozo.logoDesign.app.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import java.util.Stack

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 *
 */
class AppManager {

    /**
     * 退出应用程序
     */
    fun AppExit(context: Context) {
        // Any exception in these steps is caught and ignored, so a failure before System.exit
        // leaves the process running.
        try {
            finishAllActivity()
            val activityMgr =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityMgr.restartPackage(context.packageName)
            System.exit(0)
        } catch (e: Exception) {
        }

    }

    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: LogoBaseActivity<*,*>?) {
        // The stack exists only after the first add; the other methods dereference it with !!, so
        // calling them earlier throws.
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): LogoBaseActivity<*,*>? {
        return if (activityStack!!.isEmpty()) {
            null
        } else activityStack!!.lastElement()
    }

    /**
     *
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishActivity() {
        // lastElement throws on an empty stack. The activity leaves the stack as it finishes.
        val activity = activityStack!!.lastElement()
        if (activity != null) {
            finishActivity(activity)
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        var i = 0
        // Entries are finished by index and the stack is emptied in one clear() afterwards, rather
        // than removed one by one during the loop.
        val size = activityStack!!.size
        while (i < size) {
            if (null != activityStack!!.get(i)) {
                activityStack!!.get(i)!!.finish()
            }
            i++
        }
        activityStack!!.clear()
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: LogoBaseActivity<*,*>?) {
        if (activity != null) {
            activityStack!!.remove(activity)
            activity.finish()
        }
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: LogoBaseActivity<*,*>?, isBack: Boolean) {
        if (activity != null) {
            activityStack!!.remove(activity)
            // With isBack true the caller receives RESULT_CANCELED before the activity finishes.
            if (isBack) {
                activity.setResult(Activity.RESULT_CANCELED)
            }
            activity.finish()
        }
    }

    companion object {

        private var activityStack: Stack<LogoBaseActivity<*,*>?>?=null
        private var instance: AppManager? = null

        /**
         * 单一实例
         */
        val appManager: AppManager
            get() {
                if (instance == null) {
                    instance = AppManager()
                }
                return instance as AppManager
            }
    }
}
