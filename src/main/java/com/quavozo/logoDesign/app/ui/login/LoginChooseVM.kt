package com.quavozo.logoDesign.app.ui.login

import com.quavozo.logoDesign.app.base.LogoBaseViewModel
import com.quavozo.logoDesign.app.network.request.ApiNetWork

class LoginChooseVM:LogoBaseViewModel() {
    /**
     * Lazy, so ApiNetWork.instance is read only on first use, not when the view model is built.
     */
    private val homeRepository: ApiNetWork by lazy { ApiNetWork.instance }

    fun login(){
        val map = hashMapOf<String, String>()
        map["user_type"]="1"
        map["type"]=""
        map["name"]=""
        map["password"]=""
        map["code"]=""
        map["third_code"]=""
        map["encrypted_data"]=""
        map["iv"]="android"
    }
}
