/*
 * Carries summary counts and values as one serializable object; every field has a default, so
 * absent fields decode as zero or as an empty name.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DashStatsDto(
    val entries: Int = 0,
    val distinct: Int = 0,
    val totalQty: Int = 0,
    val purchaseValue: Double = 0.0,
    val marketValue: Double = 0.0,
    val setCount: Int = 0,
    val binderCount: Int = 0,
    val foilQty: Int = 0,
    val topCardName: String = "",
    val topCardPrice: Double = 0.0,
)
