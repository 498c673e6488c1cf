/*
 * Lets a lazy list ask for content types by index while callers classify the items themselves.
 */
package net.torretia.mtgportal.feature.decks

/** `index -> contentType(items[index])` adapter — see [ItemKeyAt]. */
private class ContentTypeAt(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
  override fun invoke(i: Int): Any = contentType(items[i])
}
