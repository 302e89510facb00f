/*
 * Loads the current user's library list when created and on each loadLibrary call; success posts
 * the data to libraryList, while any other result shows a toast and keeps the previous list.
 */
package com.quavozo.logoDesign.app.viewmodel

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.quavozo.logoDesign.app.base.LogoBaseViewModel
import com.quavozo.logoDesign.app.base.MyApplication
import com.quavozo.logoDesign.app.data.LibraryData
import repository.LogoRepository

class LibraryViewModel : LogoBaseViewModel() {

    val libraryList = MutableLiveData<List<LibraryData>>()

    init {
        loadLibrary()
    }

    fun loadLibrary() {
        launchGo({
            val result = LogoRepository.getInstance().apiService.getLibraryList(MyApplication.getUserId())
            if (result.isSuccess()) {
                libraryList.postValue(result.data)
            }else{
                ToastUtils.showShort(2131689626)
            }
        })
    }
}
