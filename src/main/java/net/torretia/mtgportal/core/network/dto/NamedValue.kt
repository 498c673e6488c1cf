/*
 * Serializable pair of a name and a number; absent fields decode as empty and zero.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NamedValue(
    val name: String = "",
    val value: Double = 0.0,
)
