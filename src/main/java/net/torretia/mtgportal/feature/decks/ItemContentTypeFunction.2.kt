package net.torretia.mtgportal.feature.decks

import net.torretia.mtgportal.core.network.dto.BinderDto

private class ItemContentTypeFunction(
    private val contentType: (BinderDto) -> Any?,
    private val items: List<BinderDto>,
) : (Int) -> Any? {
    /**
     * Returns the content type of the binder at this index; out-of-range indices throw.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
