package net.torretia.mtgportal.core.network

import java.io.IOException
import java.util.concurrent.CancellationException
import retrofit2.HttpException
import retrofit2.Response

/** Run [block], mapping failures to [ApiResult] (cooperative-cancellation safe). */
suspend fun <T> safeCall(block: suspend () -> T): ApiResult<T> = try {
    ApiResult.Success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: HttpException) {
    val body = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
    ApiResult.HttpError(e.code(), body?.trim().takeUnless { it.isNullOrEmpty() } ?: e.message())
} catch (e: IOException) {
    ApiResult.NetworkError(e)
} catch (e: IllegalStateException) {
    ApiResult.NetworkError(e)
}

/** Transform a successful value; errors pass through unchanged. */
inline fun <T, R> ApiResult<T>.map(f: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Success -> ApiResult.Success(f(data))
    is ApiResult.HttpError -> this
    is ApiResult.NetworkError -> this
}

/** For endpoints whose body is ignored (status-only): non-2xx -> HttpError. */
suspend fun safeStatus(block: suspend () -> Response<Unit>): ApiResult<Unit> = safeCall {
    val response = block()
    if (!response.isSuccessful) throw HttpException(response)
    Unit
}
