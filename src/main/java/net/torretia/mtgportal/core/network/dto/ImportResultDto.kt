/*
 * Carries import counts (added, updated, total) through kotlinx serialization; absent fields
 * decode as zero.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ImportResultDto(
    val added: Int = 0,
    val updated: Int = 0,
    val total: Int = 0,
)
