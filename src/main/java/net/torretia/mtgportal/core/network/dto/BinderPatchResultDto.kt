/*
 * Serializable result record whose defaults let absent JSON keys decode as an empty string, zero
 * or false.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BinderPatchResultDto(
    val name: String = "",
    val type: String = "",
    val rows: Int = 0,
    val merged: Int = 0,
    val volatile: Boolean = false,
)
