/*
 * Turns a per-item content-type lambda into an index lookup over a fixed item list.
 */
package net.torretia.mtgportal.feature.binders

class ItemContentTypeFunction(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
