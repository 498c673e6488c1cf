package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every field is optional.
 */
@Serializable
data class RowPatchDto(
    val quantity: Int? = null,
    val quantityDelta: Int? = null,
    val binderName: String? = null,
    val binderType: String? = null,
    val foil: String? = null,
    val language: String? = null,
    val condition: String? = null,
)
