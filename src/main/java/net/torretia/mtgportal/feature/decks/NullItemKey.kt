/*
 * Key function that ignores its item and always yields null.
 */
package net.torretia.mtgportal.feature.decks

private object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
