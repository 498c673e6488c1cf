/*
 * Holds one card of a set as a kotlinx.serialization DTO; only the collector number and name must
 * be present in the input.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Missing text fields decode as empty strings, missing prices and ownership as null, and a missing
 * back-face flag as false.
 */
@Serializable
data class SetCardDto(
    val collectorNumber: String,
    val name: String,
    val rarity: String = "",
    val typeLine: String = "",
    val priceEur: Double? = null,
    val priceEurFoil: Double? = null,
    val imageId: String = "",
    val hasBack: Boolean = false,
    val cardmarketUri: String = "",
    val owned: SetCardOwnedDto? = null,
)
