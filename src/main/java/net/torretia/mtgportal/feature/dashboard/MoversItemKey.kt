/*
 * Maps a list index to its item's key through key.
 */
package net.torretia.mtgportal.feature.dashboard

private class MoversItemKey(
    private val key: (Int) -> Any,
    private val items: List<Int>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
