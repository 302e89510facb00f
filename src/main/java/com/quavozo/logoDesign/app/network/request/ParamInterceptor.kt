/*
 * OkHttp interceptor that rewrites every outgoing URL. It adds a fixed product_id and the app's
 * version name and code as query parameters, then passes the request on.
 */
package com.quavozo.logoDesign.app.network.request

import com.blankj.utilcode.util.AppUtils
import okhttp3.Interceptor
import okhttp3.Response

class ParamInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.url().newBuilder()
        // addQueryParameter appends rather than replaces. A URL that already carries one of these
        // names ends up with both values.
        val url = builder
            .addQueryParameter("product_id", "0003")
            .addQueryParameter("version_name", AppUtils.getAppVersionName())
            .addQueryParameter("version_code", AppUtils.getAppVersionCode().toString())
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
