/*
 * Builds a Retrofit client that converts JSON with Gson over an OkHttpClient with 30-second
 * connect, read and write timeouts. Each getInstance call creates a fresh client and Retrofit
 * instead of reusing one.
 */
package com.jalnemex.toyopay.serivce

import com.jalnemex.toyopay.presentation.constants.Constants
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
    fun getInstance(): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        return Retrofit.Builder()
            .baseUrl(System.getProperty("toyopay.baseUrl", Constants.BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }
}
