/*
 * Serializable record of one catalog card: identifiers, name, and optional regular and foil euro
 * prices.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Defaults make every field optional when decoding, and absent prices decode as null.
 */
@Serializable
data class CatalogCardDto(
    val setCode: String = "",
    val collectorNumber: String = "",
    val name: String = "",
    val scryfallId: String = "",
    val priceEur: Double? = null,
    val priceEurFoil: Double? = null
)
