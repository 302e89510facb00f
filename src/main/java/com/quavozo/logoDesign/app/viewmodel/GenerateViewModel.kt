/*
 * Fetches the logo type list once when the view model is created and publishes it through
 * logoTypes; the third callback sets null, so observers must handle null.
 */
package com.quavozo.logoDesign.app.viewmodel

import androidx.lifecycle.MutableLiveData
import com.quavozo.logoDesign.app.base.LogoBaseViewModel
import com.quavozo.logoDesign.app.data.LogoTypeListData
import repository.LogoRepository

class GenerateViewModel : LogoBaseViewModel() {

    val logoTypes = MutableLiveData<LogoTypeListData>()

    init {
        launchOnlyresult({
            LogoRepository.getInstance().apiService.getLogoTypeList()
        }, {
            logoTypes.value = it
        }, {
            logoTypes.value = null
        })
    }
}
