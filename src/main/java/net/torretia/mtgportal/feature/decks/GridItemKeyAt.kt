/*
 * Does the same index-to-card adaptation for item keys, which must be non-null and unique within
 * the grid.
 */
package net.torretia.mtgportal.feature.decks

import net.torretia.mtgportal.core.network.dto.CardGroupDto

class GridItemKeyAt(
    private val key: (CardGroupDto) -> Any,
    private val items: List<CardGroupDto>,
) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
