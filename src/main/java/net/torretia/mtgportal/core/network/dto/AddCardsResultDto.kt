/*
 * Serializable add-cards result; each field has a default, so absent JSON keys decode as an empty
 * list or zero.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AddCardsResultDto(
    val items: List<CollectionRowDto> = emptyList(),
    val added: Int = 0,
    val merged: Int = 0,
)
