/*
 * Serializable print record in which only setCode is required; absent text fields decode as empty
 * strings and absent prices as null.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PrintDto(
    val setCode: String,
    val setName: String = "",
    val iconSvgUri: String = "",
    val collectorNumber: String = "",
    val rarity: String = "",
    val imageId: String = "",
    val priceEur: Double? = null,
    val priceEurFoil: Double? = null
)
