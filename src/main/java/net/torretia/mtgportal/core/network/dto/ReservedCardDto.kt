/*
 * Serializable record for one named card, holding its ownership, quantity, value, price and
 * listing details.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Only name is required; kotlinx decoding fills any missing field from its default, leaving
 * cheapestPrice null.
 */
@Serializable
data class ReservedCardDto(
    val name: String,
    val owned: Boolean = false,
    val quantity: Int = 0,
    val ownedValue: Double = 0.0,
    val cheapestPrice: Double? = null,
    val imageId: String = "",
    val rarity: String = "",
    val cardmarketUri: String = "",
)
