package net.torretia.mtgportal.feature.editions

/** Content-type lambda: maps an item index to the content type of the captured list's item. */
internal class SetCardsFilterItemsContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    /**
     * It may return null; an index past the end throws.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
