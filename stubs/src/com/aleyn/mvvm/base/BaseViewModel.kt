// Stand-in for MVVMLin's BaseViewModel (com.aleyn.mvvm), which no registry serves: only what the app calls.
package com.aleyn.mvvm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {

    /**
     * Runs the block in this view model's scope on the main thread; a failure is shown to the user.
     */
    fun launchGo(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(Dispatchers.Main) {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastUtils.showShort(e.message ?: e.toString())
            }
        }
    }
}
