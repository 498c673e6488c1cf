package net.torretia.mtgportal.scanner

import net.torretia.mtgportal.scanner.camera.Quad

/**
 * Immutable screen state; the defaults describe a fresh session with the catalog still loading.
 * Prices are stored per printing, so rows that differ only in finish share one entry. For example,
 * a row at 1.50 × 2 plus one unpriced row gives a total of 3.0.
 */
data class ScannerUiState(
    val catalog: CatalogState = CatalogState.Loading,
    val items: List<SessionItem> = emptyList(),
    /** The printing currently under the lens, if one was identified. */
    val seeing: String? = null,
    val outline: Quad? = null,
    val torch: Boolean = false,
    val defaultFoil: String = "normal",
    val defaultLanguage: String? = null,
    /** The remembered set filter: empty = scan everything. Kept apart from [items]. */
    val sets: Set<String> = emptySet(),
    /** The chosen camera: null = the platform default. */
    val camera: String? = null,
    /** The last card staged. */
    val last: Long? = null,
    /** A tray row open for correction, if any. */
    val picking: Long? = null,
    /** Known prices, keyed by Scryfall id. Absent = nothing known yet. */
    val prices: Map<String, CardPrice> = emptyMap(),
    /** Session printings reported as having no usable price — the row stops waiting
     * for one. */
    val noPrice: Set<String> = emptySet(),
    /** A catalog sheet is open over the camera. */
    val browsing: Boolean = false,
    /** The match sound; on by default, kept across sessions by [ScannerPrefs]. */
    val sound: Boolean = true,
) {
    /** The card's price for its own finish, or null if nothing is known for it. */
    fun priceOf(item: SessionItem): Double? =
        prices[item.printing.scryfallId]?.forFinish(item.foil)

    /** True for a row whose price hasn't come back yet: neither a price nor a
     * "no price" answer is known for its printing. */
    fun priceLoading(item: SessionItem): Boolean {
        // Rows of one printing share this answer, whatever their finish or quantity.
        val id = item.printing.scryfallId
        return id !in prices && id !in noPrice
    }

    /** Whether any row carries a price. */
    val hasPrices: Boolean
        get() = items.any { priceOf(it) != null }

    /** Running value of the session: the sum of each row's own finish price × quantity.
     * Unpriced rows add nothing. */
    val total: Double
        get() = items.sumOf { item -> (priceOf(item) ?: 0.0) * item.quantity }
}
