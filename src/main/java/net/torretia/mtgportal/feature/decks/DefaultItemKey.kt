package net.torretia.mtgportal.feature.decks

/** Default per-item lambda of items(): yields `null` for every item. */
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every item gets the same null.
     */
    override fun invoke(item: Any?): Any? = null
}
