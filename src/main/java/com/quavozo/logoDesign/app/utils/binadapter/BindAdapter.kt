/*
 * Exposes a static binding handler that runs the given command through the view's clickDelay
 * wrapper on each click; a null view leaves the command unbound.
 */
package com.quavozo.logoDesign.app.utils.binadapter

import android.annotation.SuppressLint
import android.view.View
import com.quavozo.logoDesign.app.utils.clickDelay

class BindAdapter {
    companion object{
        const val CLICK_INTERVAL = 1

        @JvmStatic
        @SuppressLint("CheckResult")
        fun onClickCommand(
            view: View?,
            clickCommand: BindingCommand<Any>,
            isThrottleFirst: Boolean
        ) {
            view?.clickDelay {
                clickCommand.execute()
            }
        }
    }
}
