package net.torretia.mtgportal.feature.editions

/** Key lambda: maps an item index to the key of the captured list's item. */
internal class SetCardsGridItemsKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    /**
     * The index must lie within items; an out-of-range index throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
