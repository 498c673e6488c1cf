package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Owned state for a set card: variant-level breakdown
 * (copies, byLang, byBinder, rows).
 */
@Serializable
data class SetCardOwnedDto(
    val copies: Int = 0,
    val byLang: Map<String, Int> = emptyMap(),
    val byBinder: Map<String, Int> = emptyMap(),
    val rows: List<VariantDto> = emptyList(),
)
