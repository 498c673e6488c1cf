package net.torretia.mtgportal.core.network

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Builds and owns the two OkHttp clients plus the Retrofit service.
 *
 * - [api]: base-URL + auth + header interceptors + client cache. BaseUrlInterceptor rewrites every
 *   request onto the configured server; UserAgentInterceptor sets the client UA.
 * - [images]: only the User-Agent interceptor; cache capped separately (250MB disk vs the
 *   API's 50MB).
 */
class HttpClients(
    cacheDir: File,
    baseUrl: () -> String,
    secret: () -> String,
    debug: Boolean,
    userAgent: String = "MagicPortal-Android (+https://portal.example)",
) {
    val json: Json = Json {
        ignoreUnknownKeys = true   // server may add fields
        coerceInputValues = true   // nulls for non-null defaulted fields -> the default, not a crash
        explicitNulls = false
    }

    val api: OkHttpClient = OkHttpClient.Builder()
        .cache(Cache(File(cacheDir, "http-api"), 50L * 1024 * 1024))
        .addInterceptor(UserAgentInterceptor(userAgent))
        .addInterceptor(BaseUrlInterceptor(baseUrl))
        .addInterceptor(AuthInterceptor(baseUrl, secret))
        .addNetworkInterceptor(StripAuthOffServer(baseUrl))
        .apply {
            if (debug) addInterceptor(
                HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BASIC   // never log bodies
                    redactHeader(AuthInterceptor.HEADER)
                },
            )
        }
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    val images: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(UserAgentInterceptor(userAgent))
        .cache(Cache(File(cacheDir, "http-images"), 250L * 1024 * 1024))
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    val portalApi: PortalApi = Retrofit.Builder()
        .baseUrl(PLACEHOLDER_BASE)
        .client(api)
        .addConverterFactory(ScalarsConverterFactory.create())   // String bodies for text endpoints
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(PortalApi::class.java)

    /** Synchronous health check GET against [base]; returns the HTTP status code. */
    fun health(base: String): Int {
        val url = "${base.trimEnd('/')}/api/health".toHttpUrlOrNull()
            ?: throw IOException("Invalid server address: $base")
        return images.newBuilder()
            .cache(null) // one-shot health probe, not cached
            .build()
            .newCall(Request.Builder().url(url).build())
            .execute()
            .use { it.code }
    }
}
