/*
 * One rarity row from rarityTable: avg is market per copy, share is percent of total market.
 */
package net.torretia.mtgportal.feature.dashboard

data class RarityTableRow(
    val key: String,
    val entries: Int,
    val qty: Int,
    val market: Double,
    val avg: Double,
    val share: Double,
)
