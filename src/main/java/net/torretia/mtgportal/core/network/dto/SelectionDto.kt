/*
 * Serializable list of selection groups; a missing groups field decodes as an empty list.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SelectionDto(
    val groups: List<SelectionGroupDto> = emptyList(),
)
