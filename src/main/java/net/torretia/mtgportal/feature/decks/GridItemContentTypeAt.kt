/*
 * Turns a per-card content-type function into the index-based form a lazy grid takes, looking up
 * items[i].
 */
package net.torretia.mtgportal.feature.decks

import net.torretia.mtgportal.core.network.dto.CardGroupDto

class GridItemContentTypeAt(
    private val contentType: (CardGroupDto) -> Any?,
    private val items: List<CardGroupDto>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
