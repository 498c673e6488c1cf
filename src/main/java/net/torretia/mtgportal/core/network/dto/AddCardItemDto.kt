/*
 * Serializable item identified by set code and collector number, the only fields without defaults;
 * the rest fall back to defaults, such as quantity 1.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AddCardItemDto(
    val setCode: String,
    val collectorNumber: String,
    val quantity: Int = 1,
    val foil: String = "normal",
    val language: String = "en",
    val condition: String = "near_mint",
    val binderName: String = "",
    val binderType: String = "",
)
