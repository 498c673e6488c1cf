/*
 * Lets index-based key lookups reuse a key function written for items.
 */
package net.torretia.mtgportal.feature.decks

/** `index -> key(items[index])` adapter. */
private class ItemKeyAt(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
  override fun invoke(i: Int): Any = key(items[i])
}
