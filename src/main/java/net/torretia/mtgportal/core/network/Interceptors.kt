package net.torretia.mtgportal.core.network

import okhttp3.HttpUrl

/**
 * Placeholder origin the Retrofit interface is built against. [BaseUrlInterceptor] rewrites
 * scheme://host:port onto the configured server and preserves the path, so this value never
 * reaches the wire.
 */
const val PLACEHOLDER_BASE = "http://portal.invalid/api/"

/** True when [a] and [b] are the same origin (scheme + host + port); paths/queries may differ. */
internal fun sameOrigin(a: HttpUrl, b: HttpUrl): Boolean =
    a.scheme == b.scheme && a.host == b.host && a.port == b.port
