/*
 * Exposes one binding command that posts message code 0 on the shared UI event LiveData so the
 * screen can react.
 */
package com.quavozo.logoDesign.app.viewmodel

import com.aleyn.mvvm.event.Message
import com.quavozo.logoDesign.app.base.LogoBaseViewModel
import com.quavozo.logoDesign.app.utils.binadapter.BindingAction
import com.quavozo.logoDesign.app.utils.binadapter.BindingCommand

class GenerateInputViewModel : LogoBaseViewModel() {
    val generateCommand = BindingCommand<Any>(object : BindingAction {
        override fun call() {
            defUI.msgEvent.postValue(Message(0, ""))
        }

    })
}
