/*
 * Serializable deck cover card data; every field has a default, so decoding tolerates any missing
 * key.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeckCoverDto(
    val setCode: String = "",
    val collectorNumber: String = "",
    val name: String = "",
    val imageId: String = "",
)
