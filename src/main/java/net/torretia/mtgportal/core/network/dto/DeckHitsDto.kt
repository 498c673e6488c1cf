/*
 * Serializable count and list of card strings; fields missing on decode default to zero and an
 * empty list.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeckHitsDto(
    val count: Int = 0,
    val cards: List<String> = emptyList(),
)
