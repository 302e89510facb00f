/*
 * Empty view model that only inherits LogoBaseViewModel's shared behaviour.
 */
package com.quavozo.logoDesign.app.viewmodel

import com.quavozo.logoDesign.app.base.LogoBaseViewModel

class MainVM : LogoBaseViewModel(){
}
