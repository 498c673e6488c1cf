/*
 * Defines a serializable record for one collection row, where only the id is required.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property except id has a default, so decoding input that omits those keys still succeeds;
 * a missing foil, for example, becomes "normal".
 */
@Serializable
data class CollectionRowDto(
    val id: Long,
    val name: String = "",
    val setCode: String = "",
    val collectorNumber: String = "",
    val quantity: Int = 0,
    val foil: String = "normal",
    val language: String = "en",
    val condition: String = "",
    val binderName: String = "",
    val binderType: String = "",
    val origin: String = "",
    val volatile: Boolean = false,
    val merged: Boolean = false,
)
