/*
 * Wraps QMUI's message dialog. showConfirmDialog builds a title, a message and two actions, cancel
 * first and confirm second. Each action dismisses the dialog before calling its Callback method,
 * so the caller never has to close it.
 */
package com.quavozo.logoDesign.app.utils

import android.app.Dialog
import android.content.Context
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

/**
 * Answers of a confirm dialog; the dialog is already dismissed when either runs.
 */
interface Callback {
    fun confirmCallback(dialog: Dialog, index: Int)
    fun concleCallback()
}

/**
 * The context must be one a dialog can be shown in, such as an Activity.
 */
class DialogUtils(val context: Context) {

    /**
     * A message dialog with a cancel and a confirm action; a null text keeps its default.
     */
    fun showConfirmDialog(
        callback: Callback,
        title: String? = null,
        cancelText: String? = null,
        confirmText: String? = null,
        message: String? = null
    ) {
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle(title ?: "提示")
            .setMessage(message)
            .addAction(cancelText ?: "取消") { dialog, _ ->
                dialog.dismiss()
                callback.concleCallback()
            }
            .addAction(confirmText ?: "确定") { dialog, index ->
                dialog.dismiss()
                callback.confirmCallback(dialog, index)
            }
            .create()
            .show()
    }
}
