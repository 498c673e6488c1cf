/*
 * Holds two counts, moved and missing, as a serializable value; absent fields decode as zero.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmExportDto(
    val moved: Int = 0,
    val missing: Int = 0,
)
