/*
 * Renders one lazy-row item as a filter chip from a (code, count) pair. Every chip compares its
 * own code with the shared filter state, so a change to that state updates the selected look
 * across the row.
 */
package net.torretia.mtgportal.feature.editions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** One filter chip per (code, count) item; selected when it matches the current filter. */
internal class SetCardsFilterChipContent(
    private val items: List<Pair<String, Int>>,
    private val filter: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, so the row's item count must match this list's size.
        val pair = items[i]
        val code = pair.component1()
        val count = pair.component2()
        // The click handler is remembered per filter state and code, so recomposition reuses it
        // until this chip's code changes.
        FilterChip(
            selected = filter.value == code,
            onClick = remember(filter, code) { selectFilter(code, filter) },
            label = { SetCardsFilterLabel(count) },
        )
    }
}
