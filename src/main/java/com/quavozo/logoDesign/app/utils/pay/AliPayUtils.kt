/*
 * Wraps the Alipay SDK in two helpers: one scans the installed packages for the Alipay client, and
 * the other passes an order string to PayTask and returns the SDK's result map.
 */
package com.quavozo.logoDesign.app.utils.pay

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import java.util.HashMap

class AliPayUtils {

    companion object {
        /**
         * 验证是否安装支付宝
         *
         * @param context 上下文
         * @return 是否安装
         */
        fun isAlipayAvilible(context: Context): Boolean {
            //获取packagemanager
            val packageManager: PackageManager = context.packageManager
            //获取所有已安装程序的包信息
            val packageInfos: List<PackageInfo> = packageManager.getInstalledPackages(0)
            if (packageInfos != null) {
                for (i in packageInfos.indices) {
                    val packageInfo: PackageInfo = packageInfos[i]
                    val packageName: String = packageInfo.packageName
                    // The first exact package-name match returns true; an empty list of installed
                    // packages falls through to false.
                    if (packageName == "com.eg.android.AlipayGphone") {
                        return true
                    }
                }
            }
            return false
        }
        fun pay(orderForm: String, context: Activity): Map<String, String> {
            // An empty order string never reaches the SDK, so callers must read an empty map as
            // meaning no payment result.
            if (orderForm.isEmpty()) {
                ToastUtils.showShort("订单信息为空")
                return HashMap()
            }
            val alipay = PayTask(context)
            // The SDK's result map is returned unchanged, and reading its status is left to the
            // caller.
            return alipay.payV2(orderForm, true)
        }
    }

}
