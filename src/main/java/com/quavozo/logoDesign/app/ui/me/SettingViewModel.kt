/*
 * Extends BaseViewModel directly, not LogoBaseViewModel, and adds no members.
 */
package com.quavozo.logoDesign.app.ui.me

import com.aleyn.mvvm.base.BaseViewModel

class SettingViewModel : BaseViewModel() {
}
