/*
 * Turns a per-pair content-type function into a by-index one, reading each pair from items.
 */
package net.torretia.mtgportal.feature.cards

class SetPickerItemContentType(
    private val contentType: (Pair<String, String>) -> Any?,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
