/*
 * Turns a per-card content-type function into a by-index one, reading each card from items.
 */
package net.torretia.mtgportal.feature.cards

import net.torretia.mtgportal.core.network.dto.CardGroupDto

class CardGridContentType(
    private val contentType: (CardGroupDto) -> Any?,
    private val items: List<CardGroupDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
