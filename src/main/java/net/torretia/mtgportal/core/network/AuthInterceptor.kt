package net.torretia.mtgportal.core.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the upload secret to requests going to the configured server. Reads the secret
 * lazily per request so a changed password takes effect immediately.
 *
 * The header is only added when (a) the request's origin matches the current [baseUrl]; and
 * (b) the secret is non-empty. The origin check stops the secret from travelling with requests
 * to any other host. Requests tagged [AuthMode.EXPLICIT] pass through untouched.
 *
 * Added after [BaseUrlInterceptor], so it sees the already rewritten URL.
 */
class AuthInterceptor(
    private val baseUrl: () -> String,
    private val secret: () -> String,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.tag(AuthMode::class.java) == AuthMode.EXPLICIT) return chain.proceed(request)
        val value = secret()
        val base = baseUrl().trim().toHttpUrlOrNull()
        return if (value.isNotEmpty() && base != null && sameOrigin(request.url, base)) {
            chain.proceed(request.newBuilder().header(HEADER, value).build())
        } else {
            chain.proceed(request)
        }
    }

    companion object {
        const val HEADER = "X-Upload-Password"
    }
}
