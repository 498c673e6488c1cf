/*
 * Serializable row of entries, quantity and market figures; absent fields decode to empty or zero.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable data class RarityRowDto(
    val key: String = "",
    val entries: Int = 0,
    val qty: Int = 0,
    val market: Double = 0.0,
)
