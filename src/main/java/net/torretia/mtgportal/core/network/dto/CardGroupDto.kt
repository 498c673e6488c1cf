/*
 * Holds one grouped card entry in serializable form: its printing details, totals, prices, card
 * text and a nested list of VariantDto entries.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Only key and name lack defaults, so kotlinx.serialization requires them when decoding; any other
 * missing field falls back to its empty, zero or false default.
 */
@Serializable
data class CardGroupDto(
    val key: String,
    val name: String,
    val setCode: String = "",
    val setName: String = "",
    val collectorNumber: String = "",
    val rarity: String = "",
    val totalQty: Int = 0,
    val anyFoil: Boolean = false,
    val langs: List<String> = emptyList(),
    val marketPrice: Double = 0.0,
    val purchasePrice: Double = 0.0,
    val added: String = "",
    val released: String = "",
    val imageId: String = "",
    val hasBack: Boolean = false,
    val typeLine: String = "",
    val manaCost: String = "",
    val oracleText: String = "",
    val colors: List<String> = emptyList(),
    val variants: List<VariantDto> = emptyList(),
)
