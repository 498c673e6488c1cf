package net.torretia.mtgportal.feature.decks

// Returns null for every item.
object GridItemKeyDefault : (Any) -> Any? {
    /**
     * Accepts any item, so it fits wherever an (Any) -> Any? key is expected.
     */
    override fun invoke(item: Any) = null
}
