// Stand-in for MVVMLin's LoggingInterceptor (com.aleyn.mvvm): logs requests and answers when debug is on.
package com.aleyn.mvvm.network.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

enum class Level { NONE, BASIC, HEADERS }

class LoggingInterceptor : Interceptor {
    private var debug = false
    private var level = Level.BASIC
    private var type = Log.INFO
    private var tag = "LoggingInterceptor"
    private var responseTag = "LoggingInterceptor"

    fun setDebug(debug: Boolean) { this.debug = debug }
    fun setLevel(level: Level) { this.level = level }
    fun setType(type: Int) { this.type = type }
    fun setRequestTag(tag: String) { this.tag = tag }
    fun setResponseTag(tag: String) { this.responseTag = tag }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!debug || level == Level.NONE) {
            return chain.proceed(request)
        }
        Log.println(type, tag, "--> ${request.method()} ${request.url()}" + headers(request.headers()))
        val response = chain.proceed(request)
        Log.println(type, responseTag, "<-- ${response.code()} ${request.url()}" + headers(response.headers()))
        return response
    }

    private fun headers(headers: okhttp3.Headers) = if (level == Level.HEADERS) "\n$headers" else ""
}
