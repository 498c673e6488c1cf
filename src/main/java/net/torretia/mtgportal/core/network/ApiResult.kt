package net.torretia.mtgportal.core.network

sealed interface ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>

    /** Server answered, but with a non-2xx status. */
    data class HttpError(val code: Int, val message: String) : ApiResult<Nothing>

    /** The request never completed (I/O failure or illegal state). */
    data class NetworkError(val cause: Throwable) : ApiResult<Nothing>
}
