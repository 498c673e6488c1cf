/*
 * Adapts a span function over items to the index-based span lambda of a lazy grid. The grid's span
 * scope is passed through unchanged.
 */
package net.torretia.mtgportal.feature.decks

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** `index -> span(this, items[index])` adapter — see [ItemKeyAt]. */
class GridItemSpanAt(
  private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
  private val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  /**
   * An index outside items throws.
   */
  override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, items[i])
}
