/*
 * Holds the dashboard payload as one serializable value: summary stats plus keyed breakdowns,
 * monthly series, top lists and two tables, each kept as its own list.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization decoding leaves any absent key as an
 * empty list or a default DashStatsDto instead of failing on a partial payload.
 */
@Serializable
data class DashboardDto(
    val stats: DashStatsDto = DashStatsDto(),
    val rarity: List<KeyQty> = emptyList(),
    val color: List<KeyQty> = emptyList(),
    val sets: List<KeyQty> = emptyList(),
    val setValue: List<SetValueDto> = emptyList(),
    val foil: List<KeyQty> = emptyList(),
    val purchaseByMonth: List<MonthValue> = emptyList(),
    val topPurchase: List<NamedValue> = emptyList(),
    val topMarket: List<NamedValue> = emptyList(),
    val types: List<KeyQty> = emptyList(),
    val language: List<KeyQty> = emptyList(),
    val condition: List<KeyQty> = emptyList(),
    val cmc: List<KeyQty> = emptyList(),
    val valueDist: List<Int> = emptyList(),
    val valueByColor: List<KeyValue> = emptyList(),
    val valueByRarity: List<KeyValue> = emptyList(),
    val addedPerMonth: List<MonthQty> = emptyList(),
    val rarityTable: List<RarityRowDto> = emptyList(),
    val setTable: List<SetTableRowDto> = emptyList(),
)
