package net.torretia.mtgportal.feature.cards

/** Maps an item index to the [key] of the item at that index. */
class CardDetailItemKey(private val key: (Any) -> Any, private val items: List<Any>) :
    (Int) -> Any {
    /**
     * index must lie within items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
