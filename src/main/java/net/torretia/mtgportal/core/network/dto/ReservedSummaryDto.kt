/*
 * Counts and money totals for the summary; each field decodes as zero when its JSON key is absent.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReservedSummaryDto(
    val total: Int = 0,
    val owned: Int = 0,
    val missing: Int = 0,
    val ownedValue: Double = 0.0,
    val costToComplete: Double = 0.0,
    val missingUnpriced: Int = 0,
)
