package net.torretia.mtgportal.feature.cards

/** Maps an item index to the [contentType] of the item at that index. */
class CardDetailItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * index must lie within items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
