/*
 * Serializable activity entry whose fields all have defaults, so partial JSON still decodes.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityDto(
    val ts: String = "",
    val level: String = "info",
    val source: String = "",
    val message: String = "",
)
