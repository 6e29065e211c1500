package com.cyriren.driver.webservices

import android.os.Handler
import android.os.Looper
import com.cyriren.utilities.constants.ACCESS_TOKEN
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.Executor

/**
 * The app's link to its server. The address is one setting, the system property "driver.server"
 * (default: this machine); it is read on each get() and the client is rebuilt when it changes.
 * Each call carries the driver's token and the app's language.
 */
object RestClient {

    private const val SERVER_PROPERTY = "driver.server"
    private const val DEFAULT_SERVER = "http://localhost:8080/"

    private var baseUrl: String? = null
    private var api: API? = null

    /** The server's address, always ending in "/". */
    fun serverUrl(): String {
        val url = System.getProperty(SERVER_PROPERTY) ?: DEFAULT_SERVER
        return if (url.endsWith("/")) url else "$url/"
    }

    /** Hands each answer to its callback on the main thread, as Retrofit does on a device. */
    val mainThread = Executor { Handler(Looper.getMainLooper()).post(it) }

    /** Base of the maps web services (directions, roads, static maps), served at the server's address. */
    fun mapsUrl(): String = serverUrl() + "maps/api/"

    @Synchronized
    fun get(): API {
        val url = serverUrl()
        val current = api
        if (current != null && url == baseUrl) return current
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                    .header("Accept-Language", Locale.getDefault().language)
                if (ACCESS_TOKEN.isNotEmpty()) request.header("Authorization", "Bearer $ACCESS_TOKEN")
                chain.proceed(request.build())
            }
            .build()
        val created = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .callbackExecutor(mainThread)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(API::class.java)
        api = created
        baseUrl = url
        return created
    }
}
