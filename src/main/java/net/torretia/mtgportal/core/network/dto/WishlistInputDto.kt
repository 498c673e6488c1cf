/*
 * Wishlist entry input where only name is required; absent fields decode to empty strings, zero
 * priority or a null targetEur.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WishlistInputDto(
    val name: String,
    val setCode: String = "",
    val collectorNumber: String = "",
    val targetEur: Double? = null,
    val minCondition: String = "",
    val note: String = "",
    val priority: Int = 0,
)
