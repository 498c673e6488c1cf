/*
 * Serializable table row keyed by set code; absent keys decode to empty strings or zero.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetTableRowDto(
    val code: String = "",
    val name: String = "",
    val entries: Int = 0,
    val qty: Int = 0,
    val market: Double = 0.0
)
