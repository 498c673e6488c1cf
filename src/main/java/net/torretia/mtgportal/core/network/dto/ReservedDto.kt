/*
 * Pairs a summary with a card list; defaults let JSON missing either key still deserialize.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReservedDto(
    val summary: ReservedSummaryDto = ReservedSummaryDto(),
    val cards: List<ReservedCardDto> = emptyList(),
)
