package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Outcome of patching a single row.
 */
@Serializable
data class RowPatchResultDto(
    val row: CollectionRowDto? = null,
    val deleted: Boolean = false,
    val mergedInto: Long = 0,
)
