package net.torretia.mtgportal.feature.cards

/** Default per-item callback of the grid `items` call, returning null for every item. */
private object DefaultItemKey : (Any?) -> Any? {
    /**
     * A null key lets the grid fall back to position-based keys.
     */
    override fun invoke(item: Any?) = null
}
