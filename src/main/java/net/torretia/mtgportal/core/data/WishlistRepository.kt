package net.torretia.mtgportal.core.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.PortalApi
import net.torretia.mtgportal.core.network.dto.WishlistDto
import net.torretia.mtgportal.core.network.dto.WishlistInputDto
import net.torretia.mtgportal.core.network.safeCall
import retrofit2.HttpException
import retrofit2.Response

/**
 * The shared wishlist.
 *
 * Holds the set of names already on the wishlist (lowercased) so any surface can answer "wishlisted?"
 * synchronously. Local membership changes only after the server confirms a write, and a write
 * rejected with `403` ([ApiResult.HttpError] code `403`) triggers [AuthRepository.onForbidden].
 */
class WishlistRepository(
    private val api: PortalApi,
    private val auth: AuthRepository,
) {
    private val _names = MutableStateFlow<Set<String>>(emptySet())
    val names: StateFlow<Set<String>> = _names.asStateFlow()

    /** Synchronous membership test (names are stored lowercased). */
    fun contains(name: String): Boolean = name.lowercase() in _names.value

    /** Fetch the wishlist and replace local membership. */
    suspend fun load(): ApiResult<WishlistDto> = safeCall { api.wishlist() }.also { result ->
        if (result is ApiResult.Success) {
            _names.value = result.data.items.map { it.name.lowercase() }.toSet()
        }
    }

    /** Add ([on] = true) or remove a name; local membership follows a successful write. */
    suspend fun set(name: String, on: Boolean, row: WishlistInputDto = WishlistInputDto(name)): ApiResult<Unit> {
        val result = safeCall {
            check(if (on) api.upsertWishlist(row) else api.deleteWishlist(name))
        }
        if (result is ApiResult.Success) {
            _names.update { current ->
                val key = name.lowercase()
                if (on) current + key else current - key
            }
        } else if (result is ApiResult.HttpError && result.code == 403) {
            auth.onForbidden()
        }
        return result
    }

    /** Turns a non-2xx response into an [HttpException] so [safeCall] reports it. */
    private fun check(resp: Response<Unit>) {
        if (!resp.isSuccessful) throw HttpException(resp)
    }
}
