/*
 * One page of card groups with offset, total and hasMore paging fields; absent JSON keys fall back
 * to their defaults.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CardsPageDto(
    val groups: List<CardGroupDto> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val hasMore: Boolean = false,
)
