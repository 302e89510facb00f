/*
 * OkHttp interceptor that acts after each response arrives. It stores any Authorization header
 * from the server as the token. It posts Toke401Event on HTTP 500, or when the JSON body's code is
 * 11004 or 10001. Both the token check and the body check run, so one response can post the event
 * twice. The body is logged and parsed from a cloned buffer, so the Response handed back still has
 * its full, unread stream.
 */
package com.quavozo.logoDesign.app.network.request

import com.google.gson.Gson
import com.quavozo.logoDesign.app.data.BaseResult
import com.quavozo.logoDesign.app.event.Toke401Event
import com.quavozo.logoDesign.app.utils.SharedPreferencesUtil
import com.moor.imkf.utils.LogUtils
import okhttp3.Interceptor
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import java.nio.charset.Charset

class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val source = response.body()?.source()
        val token_form_server = response.header("Authorization") ?: ""
        // the token itself is masked so it never reaches the log
        LogUtils.i(" responseBody.header---------->${if (token_form_server.isNotEmpty()) "***" else ""}.")
        if (token_form_server.isNotEmpty()){
            // Drops the first seven characters before saving. A non-empty header shorter than that
            // throws StringIndexOutOfBoundsException.
            val substring = token_form_server.substring(7)
            SharedPreferencesUtil().saveValue("token",substring)
        }

       if (response.code() ==500){
           EventBus.getDefault().post(Toke401Event())
       }

        // Pulls the whole body into the source's buffer; without this the buffer may hold only
        // part of it.
        source?.request(Long.MAX_VALUE)
        val buffer = source?.buffer()
        var charset = Charset.forName("UTF-8")
        val contentType = response.body()?.contentType()
        if (contentType != null) {
            // Uses the Content-Type charset, falling back to UTF-8 when the header declares none.
            charset = contentType.charset(Charset.forName("UTF-8"))
        }
        val body = buffer?.clone()?.readString(charset)
        LogUtils.i("body---------->${body}")
        // An empty body or one that is not JSON, such as an error page, is left to the caller.
        val fromJson = runCatching { Gson().fromJson(body, BaseResult::class.java) }.getOrNull()
        // When parsing fails, fromJson is null and both comparisons are false, so nothing is
        // posted.
        if (fromJson?.code==11004||fromJson?.code==10001){
            //token过期
            EventBus.getDefault().post(Toke401Event())
        }

        return response
    }
}
