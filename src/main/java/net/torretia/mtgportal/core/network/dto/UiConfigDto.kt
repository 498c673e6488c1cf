package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * UI configuration. Every field is optional when decoding and falls back to its default.
 */
@Serializable
data class UiConfigDto(
    val randomEnabled: Boolean = false,
    val randomCount: Int = 6,
    val hiddenNav: List<String> = emptyList(),
    val imageMirror: Boolean = false,
)
