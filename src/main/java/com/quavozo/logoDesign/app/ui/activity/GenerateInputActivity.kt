/*
 * Collects a brand name and an optional slogan. On message code 0 it appends both, URL-encoded, to
 * the "param" string received from the previous screen. It then opens WebviewX5Activity with a
 * fixed relative page and these params. Code 1000 closes this screen.
 */
package com.quavozo.logoDesign.app.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.widget.EditText
import android.widget.TextView
import binding.GenerateInputBinding
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.utils.KeyboardUtils
import com.quavozo.logoDesign.app.utils.umeng.UmengHelper
import com.quavozo.logoDesign.app.viewmodel.GenerateInputViewModel
import event.EventMessage
import util.ToastUtils

class GenerateInputActivity : LogoBaseActivity<GenerateInputViewModel, GenerateInputBinding>() {
    override val layId: Int
        get() = R.layout.activity_generate_input

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        KeyboardUtils.assistActivity(this)
        setToolBarMarginTop(findViewById(R.id.titleBar))
        setTitleText("在线生成LOGO")
        // Html.fromHtml styles the label and its "required" note in different colours within one
        // TextView.
        findViewById<TextView>(R.id.tvLogo).text = Html.fromHtml(
            "<font color='#000000' size='32'>品牌名称</font>" +
                    "<font color='#FF4D4D' size='24'>（*必填）</font>"
        )
        findViewById<TextView>(R.id.logoName1).text = Html.fromHtml(
            "<font color='#000000' size='32'>品牌标语</font>" +
                    "<font color='#999999' size='24'>（选填）</font>"
        )
    }

    override fun firstLoad() {

    }

    override fun handleMessage(msg: EventMessage) {
        // The two checks are independent, but a message carries only one code, so at most one
        // branch runs.
        if (msg.code == 1000) {
            closeActivity()
        }
        if (msg.code == 0) {
            UmengHelper.generateToWeb(this)
            val logoName = findViewById<EditText>(R.id.etLogo).text.toString().trim()
            val logoTitle = findViewById<EditText>(R.id.etSubTitle).text.toString().trim()
            // The name is checked after trimming, so an input of only spaces is rejected with a
            // toast and nothing is opened.
            if (logoName.isEmpty()) {
                ToastUtils.show("品牌名称不能为空")
                return
            }

            // Uri.encode turns spaces and symbols into escapes, so a name of "My Brand" is added
            // as "&name=My%20Brand".
            val builder = StringBuilder(intent.getStringExtra("param"))
            builder.append("&slogan=" + Uri.encode(logoTitle))
            builder.append("&name=" + Uri.encode(logoName))
            // FLAG_ACTIVITY_SINGLE_TOP reuses the web screen if it is already on top, rather than
            // stacking a second copy.
            startActivity(
                Intent(this, WebviewX5Activity::class.java)
                    .putExtra("url", "/h5/logo_design/#/selectnew2")
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("params", builder.toString())
            )
        }

    }

    override fun initData() {
        // Hands the view model to the binding so the layout's expressions can use it.
        mBinding?.setViewModel(mViewModel)
    }


}
