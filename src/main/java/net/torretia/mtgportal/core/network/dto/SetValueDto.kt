/*
 * Carries a code, name and numeric value as a serializable record.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates any missing key.
 */
@Serializable
data class SetValueDto(
    val code: String = "",
    val name: String = "",
    val value: Double = 0.0
)
