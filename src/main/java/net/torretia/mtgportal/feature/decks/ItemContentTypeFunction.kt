/*
 * Adapts a per-item content-type lambda into an index-based lambda over items.
 */
package net.torretia.mtgportal.feature.decks

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
