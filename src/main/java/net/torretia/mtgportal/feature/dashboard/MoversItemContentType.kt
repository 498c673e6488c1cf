/*
 * Maps a list index to the content type of the item stored there.
 */
package net.torretia.mtgportal.feature.dashboard

private class MoversItemContentType(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
