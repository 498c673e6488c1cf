package net.torretia.mtgportal.feature.cards

/** Index-to-key mapper over a fixed [items] list, forwarding to the user's key lambda. */
internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * items must be the grid's own list, or an index can fall out of range.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
