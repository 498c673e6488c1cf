/*
 * Wishlist payload of a summary plus items; absent fields decode to a default summary and an empty
 * list.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WishlistDto(
    val summary: WishlistSummaryDto = WishlistSummaryDto(),
    val items: List<WishlistItemDto> = emptyList(),
)
