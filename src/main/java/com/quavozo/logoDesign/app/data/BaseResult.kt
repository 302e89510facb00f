/*
 * Wraps a response's status code, message and payload so they can be read through the
 * IBaseResponse interface.
 */
package com.quavozo.logoDesign.app.data

import com.aleyn.mvvm.base.IBaseResponse

data class BaseResult<out T>(
        val code: Int,
        val message: String,
        val data: T
) : IBaseResponse<T> {
    override fun code() = code
    override fun msg() = message
    override fun data() = data
    override fun isSuccess(): Boolean {
        // Only code 200 counts as success; any other code reports failure.
        return code == 200
    }


}
