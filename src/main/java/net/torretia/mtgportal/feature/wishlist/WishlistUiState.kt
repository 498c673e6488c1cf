/*
 * Wishlist screen state: an optional API result, export text and message, each null by default.
 */
package net.torretia.mtgportal.feature.wishlist

import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.WishlistDto

data class WishlistUiState(
    val data: ApiResult<WishlistDto>? = null,
    val exportText: String? = null,
    val message: String? = null,
)
