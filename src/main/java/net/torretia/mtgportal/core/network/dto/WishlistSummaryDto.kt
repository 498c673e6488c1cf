package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

// Wishlist totals; every field is optional and falls back to its default when absent.
@Serializable
data class WishlistSummaryDto(
    val items: Int = 0,
    val value: Double = 0.0,
    val targetsMet: Int = 0,
    val unpriced: Int = 0,
    val owned: Int = 0,
    val upgrades: Int = 0,
    val days: Int = 30,
)
