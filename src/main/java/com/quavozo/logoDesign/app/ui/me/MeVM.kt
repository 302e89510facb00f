/*
 * Adds no members to LogoBaseViewModel.
 */
package com.quavozo.logoDesign.app.ui.me

import com.quavozo.logoDesign.app.base.LogoBaseViewModel

class MeVM : LogoBaseViewModel() {}
