/*
 * Declares a view model that adds no members to BaseViewModel.
 */
package com.quavozo.logoDesign.app.viewmodel

import com.aleyn.mvvm.base.BaseViewModel

class SettingViewModel : BaseViewModel()
