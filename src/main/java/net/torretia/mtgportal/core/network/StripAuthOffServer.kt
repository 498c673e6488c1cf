package net.torretia.mtgportal.core.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * AUTH-before-URL guard. Strips a caller-set `X-Upload-Password` ONLY when it
 * would otherwise reach a server that isn't the configured one (or when the
 * configured base URL can't be parsed). The origin check is done by [sameOrigin].
 */
class StripAuthOffServer(private val baseUrl: () -> String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        if (req.header(AuthInterceptor.HEADER) == null) return chain.proceed(req)
        // The base URL is read on every request, so a changed setting applies at once. If it fails
        // to parse, the header is stripped.
        val target = baseUrl().trim().toHttpUrlOrNull()
        if (target != null && sameOrigin(req.url, target)) return chain.proceed(req)
        // This removes every X-Upload-Password value and leaves the rest of the request unchanged.
        return chain.proceed(req.newBuilder().removeHeader(AuthInterceptor.HEADER).build())
    }
}
