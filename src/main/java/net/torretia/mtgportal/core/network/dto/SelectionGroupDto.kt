/*
 * Serializable group of variant rows under one key; missing fields decode as empty.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SelectionGroupDto(
    val key: String = "",
    val variants: List<SelectionRowDto> = emptyList(),
)
