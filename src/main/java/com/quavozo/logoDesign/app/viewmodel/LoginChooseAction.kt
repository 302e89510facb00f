/*
 * Binding action that maps its index to a message code on the view model's UI event stream: 0 for
 * login and 1 for register, and any other index throws when run.
 */
package com.quavozo.logoDesign.app.viewmodel

import com.aleyn.mvvm.event.Message
import com.quavozo.logoDesign.app.utils.binadapter.BindingAction

class LoginChooseAction(private val index: Int, private val viewModel: LoginChooseVM) :
    BindingAction {

    override fun call() {
        when (index) {
            0 -> {
                viewModel.defUI.msgEvent.postValue(Message(0))
            }
            1 -> {
                viewModel.defUI.msgEvent.postValue(Message(1))
            }
            else -> {
                throw NullPointerException()
            }
        }
    }

}
