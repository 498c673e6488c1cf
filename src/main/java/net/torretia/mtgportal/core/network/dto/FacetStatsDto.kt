/*
 * Holds serializable counts and values; every field defaults to zero, so keys missing from decoded
 * input become zero.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class FacetStatsDto(
    val entries: Int = 0,
    val distinct: Int = 0,
    val totalQty: Int = 0,
    val purchaseValue: Double = 0.0,
    val marketValue: Double = 0.0,
)
