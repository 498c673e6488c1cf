package net.torretia.mtgportal.feature.decks

import net.torretia.mtgportal.core.network.dto.BinderDto

private class ItemKeyFunction(
    private val key: (BinderDto) -> Any?,
    private val items: List<BinderDto>,
) : (Int) -> Any? {
    /**
     * Maps a grid index to its binder's key; out-of-range indices throw.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
