/*
 * Turns a per-item key lambda into an index lookup over items.
 */
package net.torretia.mtgportal.feature.binders

class ItemKeyFunction(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
