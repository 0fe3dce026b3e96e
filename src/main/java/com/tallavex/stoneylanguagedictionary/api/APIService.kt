/*
 * Declares the Retrofit calls the app makes to the dictionary server: daily words, the initial
 * word load and later updates, sign-up, login, current user, logout, password reset, notification
 * token upload and file downloads. Each method only builds a Call, which the caller must execute
 * or enqueue. The relative paths resolve against the base URL set in ApiClient, and JsonObject
 * bodies are serialized by its Gson converter.
 */
package com.tallavex.stoneylanguagedictionary.api

import com.tallavex.stoneylanguagedictionary.models.DailyWordsArray
import com.tallavex.stoneylanguagedictionary.models.JSONResponse
import com.tallavex.stoneylanguagedictionary.models.ResetResponse
import com.tallavex.stoneylanguagedictionary.models.ResponseToken
import com.tallavex.stoneylanguagedictionary.models.User
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface APIService {
    @GET("api/dev/dailywords")
    fun getDailyWords(): Call<DailyWordsArray>

    @GET("api/v2/initial")
    @Headers("Content-Type:application/json", "X-Requested-With:XMLHttpRequest")
    fun getWords(): Call<JSONResponse>

    @Headers("Content-Type:application/json", "X-Requested-With:XMLHttpRequest")
    @POST("api/v2/update")
    fun getUpdatedDictionary(@Body params: JsonObject): Call<JSONResponse>

    @Headers("Content-Type:application/json", "X-Requested-With:XMLHttpRequest")
    @POST("api/v1/auth/signup")
    fun sendUserRegistration(@Body params: JsonObject): Call<JsonObject>

    @Headers("Content-Type:application/json", "X-Requested-With:XMLHttpRequest")
    @POST("api/v1/auth/login")
    fun loginUser(@Body params: JsonObject): Call<ResponseToken>

    /**
     * No fixed headers are declared here, so every header, including any credential, comes from
     * the caller's map.
     */
    @GET("api/v1/auth/user")
    fun getCurrentUser(@HeaderMap headers: Map<String, String>): Call<User>

    @GET("api/v1/auth/logout")
    fun logoutUser(@HeaderMap headers: Map<String, String>): Call<ResponseBody>

    @Headers("Content-Type:application/json", "X-Requested-With:XMLHttpRequest")
    @POST("api/v1/password/create")
    fun sendPasswordReset(@Body params: JsonObject): Call<ResetResponse>

    @POST("api/v2/auth/notifications")
    fun sendUserToken(@Body params: JsonObject): Call<JsonObject>

    @GET
    @Headers(
        "Content-Type:application/json",
        "X-Requested-With:XMLHttpRequest"
    )
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>
}
