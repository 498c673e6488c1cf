package net.torretia.mtgportal.feature.decks

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import net.torretia.mtgportal.core.network.dto.CardGroupDto

/**
 * Index-based span lookup over [items]; the scope passes through unchanged, and i must be a valid
 * index.
 */
class GridItemSpanAt(
    private val span: (LazyGridItemSpanScope, CardGroupDto) -> GridItemSpan,
    private val items: List<CardGroupDto>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int) = span(scope, items[i])
}
