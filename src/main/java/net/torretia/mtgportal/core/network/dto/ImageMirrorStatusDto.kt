/*
 * Serializable snapshot of the image mirror's state; every field has a default, so decoding
 * accepts JSON that lacks any key.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ImageMirrorStatusDto(
    val enabled: Boolean = false,
    val running: Boolean = false,
    val files: Int = 0,
    val bytes: Long = 0,
    val lastAt: String = "",
    val lastError: String = "",
)
