package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Wire model for one wishlist row. Only [name] is required; every other field falls back
 * to its default when absent: strings to "", numbers to 0, booleans to false and the
 * nullable prices to null.
 */
@Serializable
data class WishlistItemDto(
    val name: String,
    val setCode: String = "",
    val collectorNumber: String = "",
    val targetEur: Double? = null,
    val minCondition: String = "",
    val note: String = "",
    val priority: Int = 0,
    val added: String = "",
    val imageId: String = "",
    val rarity: String = "",
    val cardmarketUri: String = "",
    val price: Double? = null,
    val priceSetCode: String = "",
    val priceSetName: String = "",
    val priceNumber: String = "",
    val pinned: Boolean = false,
    val unknownToCatalog: Boolean = false,
    val priceThen: Double? = null,
    val changePct: Double? = null,
    val targetMet: Boolean = false,
    val ownedQuantity: Int = 0,
    val bestCondition: String = "",
    val needsUpgrade: Boolean = false,
)
