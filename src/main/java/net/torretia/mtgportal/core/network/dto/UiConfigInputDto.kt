package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * UI configuration input. All three fields are required when decoding.
 */
@Serializable
data class UiConfigInputDto(
    val randomEnabled: Boolean,
    val randomCount: Int,
    val hiddenNav: List<String>,
)
