/*
 * Maps a list index to its item's key via key(items[index]).
 */
package net.torretia.mtgportal.feature.wishlist

class WishlistItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
