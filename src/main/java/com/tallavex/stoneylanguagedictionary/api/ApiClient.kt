/*
 * Builds one shared Retrofit instance on the first read of client and returns that same instance
 * on every later read. The instance pairs an OkHttp client with a three-minute read timeout, a
 * lenient Gson converter and an RxJava2 call adapter, and APIService paths resolve against
 * BASE_URL.
 */
package com.tallavex.stoneylanguagedictionary.api

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {
    // A run or a test may point the app at another server with -Ddictionary.baseUrl=<url>.
    val BASE_URL = System.getProperty("dictionary.baseUrl") ?: "https://www.dictionary-api.example/"
    private var retrofit: Retrofit? = null

    val client: Retrofit
        get() {
            if (retrofit == null) {
                val okHttpClientBuilder = OkHttpClient.Builder()
                okHttpClientBuilder.readTimeout(3, TimeUnit.MINUTES)

                val okHttpClient = okHttpClientBuilder.build()

                // Lenient parsing accepts slightly malformed JSON instead of failing the call.
                val gson = GsonBuilder()
                    .setLenient()
                    .create()

                // Retrofit rejects a base URL whose path does not end in a slash, so an override
                // must keep the trailing slash.
                retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
            }

            return retrofit!!
        }
}
