package net.torretia.mtgportal.core.network

/**
 * Per-request directive for [AuthInterceptor]. EXPLICIT means a caller is supplying its own
 * `X-Upload-Password` for the duration of one request.
 * AUTO (the default, no tag) means the interceptor itself should attach the stored secret where
 * appropriate.
 */
enum class AuthMode { AUTO, EXPLICIT }
