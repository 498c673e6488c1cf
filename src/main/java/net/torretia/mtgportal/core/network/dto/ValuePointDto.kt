/*
 * Serializable dated snapshot of euro values and card counts.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Only date is required; missing numeric fields decode as zero.
 */
@Serializable
data class ValuePointDto(
    val date: String,
    val marketEur: Double = 0.0,
    val purchaseEur: Double = 0.0,
    val cardCount: Int = 0,
    val distinctCount: Int = 0,
)
