package net.torretia.mtgportal.core.network

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Rewrites every request of the API client onto the currently configured server origin,
 * keeping the path + query. Reads the base URL lazily per request so a changed setting takes
 * effect immediately. Throws IOException if no server is configured or the address is invalid.
 */
class BaseUrlInterceptor(private val baseUrl: () -> String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val target = rewrite(request.url, baseUrl())
        return chain.proceed(request.newBuilder().url(target).build())
    }

    companion object {
        /**
         * Swap [url]'s scheme://host:port onto [base], preserving path + query + fragment.
         * Path concatenation (rather than [PLACEHOLDER_BASE].resolve) keeps the full path — the
         * server base may itself carry a sub-path (e.g. a `/portal/api/` mount).
         */
        fun rewrite(url: HttpUrl, base: String): HttpUrl {
            val server = base.trim().trimEnd('/').toHttpUrlOrNull()
                ?: throw IOException(
                    if (base.isBlank()) "No server configured" else "Invalid server address: $base",
                )
            val basePath = server.encodedPath.trimEnd('/') // "" for a root base, "/portal/api" for a mount
            return url.newBuilder()
                .scheme(server.scheme)
                .host(server.host)
                .port(server.port)
                .encodedPath(basePath + url.encodedPath)
                .build()
        }
    }
}
