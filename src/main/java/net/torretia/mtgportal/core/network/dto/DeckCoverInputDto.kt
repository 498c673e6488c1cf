/*
 * Serializable deck cover input: decoding requires setCode but lets collectorNumber be omitted.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeckCoverInputDto(
    val setCode: String,
    val collectorNumber: String = "",
)
