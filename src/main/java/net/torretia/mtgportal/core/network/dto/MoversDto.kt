/*
 * Holds lists of gaining and losing MoverDto entries between two date strings.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MoversDto(
    val days: Int = 30,
    val baseDate: String = "",
    val latestDate: String = "",
    val gainers: List<MoverDto> = emptyList(),
    val losers: List<MoverDto> = emptyList(),
)
