/*
 * Serializable import settings; missing JSON keys decode to mode "auto" and a 15-minute interval.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ImportConfigDto(
    val mode: String = "auto",
    val intervalMinutes: Int = 15,
)
