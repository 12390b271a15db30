/*
 * Builds the Retrofit ApiService, with Gson for bodies and RxJava 2 call adapters. One
 * OkHttpClient is shared by every service built.
 */
package com.cymezo.weddingphoto.net.handler

import com.cymezo.weddingphoto.AppConfig
import com.cymezo.weddingphoto.api.ApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object Request {

    /**
     * A single client, so all built services share its connection pool and dispatcher threads.
     */
    private val client = OkHttpClient.Builder().build()

    /**
     * Builds the service on each call, so it follows the current AppConfig.baseUrl.
     */
    fun creatUposs(): ApiService {
        // Retrofit rejects a base URL that does not end in '/'; relative endpoint paths then
        // resolve under it.
        return Retrofit.Builder()
            .baseUrl(AppConfig.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
