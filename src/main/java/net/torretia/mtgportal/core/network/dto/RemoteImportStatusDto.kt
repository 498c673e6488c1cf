package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/** State of the automatic import. */
@Serializable
data class RemoteImportStatusDto(
    val enabled: Boolean = false,
    val running: Boolean = false,
    val sources: List<String> = emptyList(),
    val mode: String = "auto",
    val intervalMinutes: Int = 15,
    val lastAt: String = "",
    val lastSource: String = "",
    val lastError: String = "",
    val lastCheckAt: String = "",
)
