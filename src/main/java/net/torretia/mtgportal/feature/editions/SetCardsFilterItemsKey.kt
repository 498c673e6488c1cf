package net.torretia.mtgportal.feature.editions

/**
 * Key lambda: maps an item index to the key of the captured list's item.
 */
internal class SetCardsFilterItemsKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    /**
     * The index must be below items.size, or the lookup throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
