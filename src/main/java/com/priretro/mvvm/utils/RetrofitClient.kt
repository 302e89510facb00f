/*
 * Builds one shared Retrofit instance for API services. It uses an OkHttp client with logging,
 * parameter and token interceptors, and a base URL taken from a system property or a default.
 * Reading instance lazily creates the singleton. Its init builds the Retrofit and stores it in the
 * companion, and create then makes service implementations from that stored Retrofit.
 */
package com.priretro.mvvm.utils

import com.aleyn.mvvm.network.interceptor.LoggingInterceptor
import com.quavozo.logoDesign.app.network.request.ParamInterceptor
import com.quavozo.logoDesign.app.network.request.TokenInterceptor
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitClient {

    private object SingletonHolder {
        val instance = RetrofitClient()
    }

    /**
     * Builds a new OkHttpClient on every read; init reads it once, so the Retrofit keeps that
     * single client.
     */
    val okHttpClient: OkHttpClient
        get() {
            val httpClientBuilder = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(20, TimeUnit.SECONDS)
            val logging = LoggingInterceptor().apply {
                setDebug(false)
                setLevel(com.aleyn.mvvm.network.interceptor.Level.BASIC)
                setType(4)
                setRequestTag("Request")
                setResponseTag("Response")
            }
            // Logging is a network interceptor, so it runs after the application interceptors
            // ParamInterceptor and TokenInterceptor, which run in the order added.
            return httpClientBuilder.addNetworkInterceptor(logging)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectionPool(ConnectionPool(8, 15, TimeUnit.SECONDS))
                .addInterceptor(ParamInterceptor())
                .addInterceptor(TokenInterceptor())
                .build()
        }

    //创建 Retrofit
    init {
        val retrofitBuilder = Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())//此处可以自定义解析器
            .baseUrl(BASE_URL)
        // retrofit lives in the companion, so each construction of RetrofitClient replaces the
        // shared value that create uses.
        retrofit = retrofitBuilder.build()
    }

    fun <T> create(service: Class<T>?): T {
        // A null service class fails here with a NullPointerException from the !! check.
        return retrofit.create(service!!)
            ?: throw RuntimeException("Api service is null!")
    }

    companion object {
        /**
         * Retrofit rejects a base URL whose path does not end in a slash, so an overriding
         * property must keep the trailing slash.
         */
        val BASE_URL = System.getProperty("api.base_url") ?: "https://api.example/api/v1/"
        private lateinit var retrofit: Retrofit

        val instance: RetrofitClient
            get() = SingletonHolder.instance
    }
}
