package com.quavozo.logoDesign.app.base

import com.aleyn.mvvm.base.BaseViewModel

/**
 * Base of the app's own view models.
 */
open class LogoBaseViewModel : BaseViewModel()
