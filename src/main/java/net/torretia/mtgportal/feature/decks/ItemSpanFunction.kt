/*
 * Adapts a span function over binders into one over grid indices, resolving each index against the
 * item list.
 */
package net.torretia.mtgportal.feature.decks

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import net.torretia.mtgportal.core.network.dto.BinderDto

private class ItemSpanFunction(
    private val span: (LazyGridItemSpanScope, BinderDto) -> GridItemSpan,
    private val items: List<BinderDto>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        i: Int,
    ): GridItemSpan = span(scope, items[i])
}
