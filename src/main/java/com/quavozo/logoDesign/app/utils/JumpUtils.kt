/*
 * Starts screens for the logo app: a template web view with its query parameters, and a dispatcher
 * that picks the next step from the stored jump_status value. jump always writes 105 back
 * afterwards, so each stored status acts once and a later call without a new putJumpStatus takes
 * the 105 branch.
 */
package com.quavozo.logoDesign.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.quavozo.logoDesign.app.ui.activity.LibraryActivity
import com.quavozo.logoDesign.app.ui.activity.MainActivity
import com.quavozo.logoDesign.app.ui.activity.PayActivity
import com.quavozo.logoDesign.app.ui.activity.PrivateWebviewActivity
import com.quavozo.logoDesign.app.ui.activity.WebviewX5Activity
import com.quavozo.logoDesign.app.utils.umeng.UmengHelper
import d5.CouponUpdateEvent
import f5.NetRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import n2.SpUtils
import org.greenrobot.eventbus.EventBus

fun jumpWebViewTemplate(context: Context, position: Int, logoPosition: Int, vip_style: Int,logoID:Int) {
    // Example: position 3, logoPosition 5, vip_style 1 and logoID 42 give
    // "&logo=5&cat=3&vip_style=1&layout=6&logo_id=42".
    val params = "&logo=$logoPosition" + "&cat=${position}" + "&vip_style=$vip_style" + "&layout=6" + "&logo_id=$logoID"
     context.startActivity(Intent(context, WebviewX5Activity::class.java)
        .putExtra("url", "/h5/logo_design/#/scenesnew2")
        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        .putExtra("params", params))
}

fun templateLogoClick(context: Context, is_vip:Int,titlePosition:Int, logoPosition:Int, logoID:Int){
    // The title position becomes the cat value and is_vip becomes the vip_style value.
    jumpWebViewTemplate(context,titlePosition,logoPosition,is_vip,logoID)
}

fun jump(context: Activity){
    // Reads 0 when nothing is stored, which falls to else and just closes the screen.
    when(SpUtils.getInstance().preferences.getInt("jump_status",0)){
        105->{
            context.setResult(Activity.RESULT_CANCELED)
            context.finish()
        }
        1->{
            context.startActivity(Intent(context,MainActivity::class.java))
            context.setResult(Activity.RESULT_CANCELED)
            context.finish()
        }
        // Opens the library with request code 106 and keeps this screen open.
        2-> context.startActivityForResult(Intent(context, LibraryActivity::class.java),106)
        3->{
            LogoSPUtils.setCouponData()
            UmengHelper.couponSuccess(context)
            EventBus.getDefault().post(CouponUpdateEvent())
            context.setResult(Activity.RESULT_CANCELED)
            context.finish()
        }
        4->{
            LogoSPUtils.setCouponData()
            UmengHelper.couponSuccess(context)
            // The user request runs in a global coroutine, so this activity finishes right away
            // and PayActivity opens later only when the call succeeds and vip_level is not 2.
            GlobalScope.launch(Dispatchers.Main) {
                val userMessage = NetRepository.getInstance().getUser()
                if(userMessage.isSuccess()) {
                    if (userMessage.data.vip_level != 2) {
                        context.startActivity(
                            Intent(
                                context,
                                PayActivity::class.java
                            ).putExtra("vip_level",userMessage.data.vip_level)
                        )
                    }
                }
            }
            context.setResult(Activity.RESULT_CANCELED)
            context.finish()
        }
        // Opens the feedback page without finishing the current screen.
        6->{
            context.startActivity(Intent(context, PrivateWebviewActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("url","https://test.app.example/feedback.html"))
        }
        else->{
            context.setResult(Activity.RESULT_CANCELED)
            context.finish()
        }
    }
    putJumpStatus(105)
}
fun putJumpStatus(status:Int) {
    SpUtils.getInstance().put("jump_status",status)
}
