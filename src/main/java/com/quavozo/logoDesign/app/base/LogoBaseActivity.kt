/*
 * Gives every screen the same start-up: the layout from layoutId() goes in first, then a view
 * model of the subclass's VM type from the activity's ViewModelProvider, then initView and then
 * initData. Two helpers open the agreement pages in PrivateWebviewActivity through its "url"
 * extra.
 */
package com.quavozo.logoDesign.app.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.aleyn.mvvm.base.BaseViewModel
import com.quavozo.logoDesign.app.ui.webview.PrivateWebviewActivity
import java.lang.reflect.ParameterizedType

/**
 * Base of every screen: shows layoutId(), creates the view model of the subclass's VM type, then
 * calls initView and initData.
 */
abstract class LogoBaseActivity<VM : BaseViewModel, DB : ViewDataBinding> : AppCompatActivity() {

    lateinit var viewModel: VM

    abstract fun layoutId(): Int

    abstract fun initData()

    open fun initView(savedInstanceState: Bundle?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        @Suppress("UNCHECKED_CAST")
        val vmClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        viewModel = ViewModelProvider(this).get(vmClass)
        initView(savedInstanceState)
        initData()
    }

    /**
     * 用户协议
     */
    fun toProtocalWeb() {
        startActivity(Intent(this, PrivateWebviewActivity::class.java).putExtra("url", "https://site.example/terms.html"))
    }

    /**
     * 隐私协议
     */
    fun toPrivateWeb() {
        startActivity(Intent(this, PrivateWebviewActivity::class.java).putExtra("url", "https://site.example/app/privacy.html"))
    }
}
