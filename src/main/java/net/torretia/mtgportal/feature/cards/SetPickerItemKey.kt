/*
 * Maps a list index to the key of its pair in items.
 */
package net.torretia.mtgportal.feature.cards

class SetPickerItemKey(
    private val key: (Pair<String, String>) -> Any,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
