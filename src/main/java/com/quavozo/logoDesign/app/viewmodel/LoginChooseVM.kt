/*
 * Builds the login and register commands from one action class, using indices 0 and 1 to tell the
 * clicks apart.
 */
package com.quavozo.logoDesign.app.viewmodel

import com.quavozo.logoDesign.app.base.LogoBaseViewModel
import com.quavozo.logoDesign.app.utils.binadapter.BindingCommand

class LoginChooseVM : LogoBaseViewModel() {

    val loginCommand = BindingCommand<Any>(LoginChooseAction(0, this))

    val registerCommand = BindingCommand<Any>(LoginChooseAction(1, this))


}
