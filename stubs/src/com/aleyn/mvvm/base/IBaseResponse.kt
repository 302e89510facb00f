// Stand-in for MVVMLin's IBaseResponse (com.aleyn.mvvm): the shape of a server answer.
package com.aleyn.mvvm.base

interface IBaseResponse<out T> {
    fun code(): Int
    fun msg(): String
    fun data(): T
    fun isSuccess(): Boolean
}
