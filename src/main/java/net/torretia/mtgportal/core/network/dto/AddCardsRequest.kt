/*
 * Serializable request body holding the card items to add in one batch.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AddCardsRequest(
    val items: List<AddCardItemDto>,
)
