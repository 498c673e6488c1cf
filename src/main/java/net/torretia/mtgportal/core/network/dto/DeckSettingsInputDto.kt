/*
 * Serializable deck settings input, a format string plus an optional commander, each with a
 * default when absent.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeckSettingsInputDto(
    val format: String = "",
    val commander: DeckCoverInputDto? = null,
)
