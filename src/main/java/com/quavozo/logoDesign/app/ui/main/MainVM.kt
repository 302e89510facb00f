/*
 * Adds nothing to LogoBaseViewModel; it is the view model type MainActivity binds to.
 */
package com.quavozo.logoDesign.app.ui.main

import com.quavozo.logoDesign.app.base.LogoBaseViewModel

class MainVM : LogoBaseViewModel() {

}
