/*
 * Reports payment events to Umeng analytics through one lazily created shared instance.
 * registStartPay builds a string parameter map from the order, a mapped payment type and a user
 * number read from shared preferences, then posts it as the custom event umeng_pay.
 */
package com.quavozo.logoDesign.app.utils.umeng;

import android.content.Context;

import com.quavozo.logoDesign.app.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengHelper {

    private static UmengHelper helper;

    /**
     * The outer check skips locking once the instance exists; the inner one stops two threads that
     * both saw null from each creating one.
     */
    public static UmengHelper getInstance(){
        if(helper == null){
            synchronized (UmengHelper.class){
                if(helper == null){
                    helper = new UmengHelper();
                }
            }
        }
        return helper;
    }

    public void registMainClickEvent(String funName){//主页功能
    }

    public void registMoreClickEvent(String funName){//更多页+右上角功能
    }

    public void registStartPay (Context context, String orderId, String payType, String amount, String json, boolean errorInfo){//支付事件
        String pType = "alipay";
        // Only "1" maps to weixin; any other value, null included, stays alipay.
        if ("1".equals(payType)){
            pType = "weixin";
        }

        Map<String,Object> paramMap = new HashMap<String,Object>();

//        umeng_pay
//        user_on（用户编号）
//        pay_id（订单编号）
//        payType（支付类型，微信支付还是支付宝支付）
//        money（支付金额）
        SharedPreferencesUtil util = new SharedPreferencesUtil();
        paramMap.put("user_on", "" + util.getValue("user_no",""));
        // Concatenating with "" turns a null orderId or amount into the text "null" rather than a
        // null map value.
        paramMap.put("pay_id", "" + orderId);
        paramMap.put("payType", "" + pType);
        paramMap.put("money", "" +amount);
        paramMap.put("tag", "");

        // 参数2为自定义事件ID
        MobclickAgent.onEventObject(context, "umeng_pay", paramMap);
    }

    public void registH5EnterEvent(String h5Url, int source, int type){//h5页面访问
    }

    public void registUserLoginEvent(String sourceType, int type){//登录事件
    }

    public void registFunctionActEvent(String action, int userState){//功能使用
    }

}
