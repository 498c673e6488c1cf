/*
 * Serializable card-set record; every field has a default, so payloads missing any key still
 * decode.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetDto(
    val name: String = "",
    val cardCount: Int = 0,
    val iconSvgUri: String = "",
    val releasedAt: String = "",
    val setType: String = "",
    val digital: Boolean = false
)
