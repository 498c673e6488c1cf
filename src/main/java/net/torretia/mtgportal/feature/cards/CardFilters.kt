/*
 * Holds the card list's search text, filter values and sort key; an empty string means that filter
 * is unset.
 */
package net.torretia.mtgportal.feature.cards

data class CardFilters(
    val query: String = "",
    val set: String = "",
    val rarity: String = "",
    val color: String = "",
    val foil: String = "",
    val binder: String = "",
    val type: String = "",
    val subtype: String = "",
    val style: String = "",
    val sort: String = "name",
) {
    /**
     * Counts non-empty filters among seven fields, ignoring query, binder and sort; set "M21" with
     * rarity "rare" gives 2.
     */
    val activeCount: Int
        get() = listOf(set, rarity, color, foil, style, type, subtype).count { it.isNotEmpty() }
}
