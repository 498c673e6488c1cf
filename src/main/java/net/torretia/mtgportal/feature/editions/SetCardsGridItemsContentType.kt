package net.torretia.mtgportal.feature.editions

/** Content-type lambda: maps an item index to the content type of the captured list's item. */
internal class SetCardsGridItemsContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    /**
     * The result may be null; an out-of-range index throws.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
