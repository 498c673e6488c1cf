/*
 * Holds backup status as a serializable value; any field missing from decoded input falls back to
 * false or an empty string.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackupStatusDto(
    val enabled: Boolean = false,
    val lastAt: String = "",
    val lastFile: String = "",
    val lastError: String = "",
    val lastRestoreAt: String = "",
)
