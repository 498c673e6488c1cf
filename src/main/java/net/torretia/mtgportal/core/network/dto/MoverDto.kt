/*
 * Describes one named item's price change between two prices, its quantity and a value impact,
 * decodable with kotlinx.serialization.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A missing name fails decoding, while each missing numeric field decodes as zero.
 */
@Serializable
data class MoverDto(
    val name: String,
    val quantity: Int = 0,
    val priceThen: Double = 0.0,
    val priceNow: Double = 0.0,
    val delta: Double = 0.0,
    val pct: Double = 0.0,
    val valueImpact: Double = 0.0,
)
