/*
 * Draws one filter chip per pair of day count and label string resource as lazy-list item content,
 * with all chips sharing one mutable day state. A chip shows selected when the state equals its
 * count. Clicking a chip writes its count into the state, so the chips recompose and those with
 * that count show selected.
 */
package net.torretia.mtgportal.feature.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

internal class HistoryCardDayItem(
    private val items: List<Pair<Int, Int>>,
    private val days: MutableIntState,
) : @Composable ((LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // First is the day count and second is the label's string resource id; index must lie
        // inside items.
        val (dayCount, labelText) = items[index]
        FilterChip(
            selected = days.intValue == dayCount,
            onClick = remember(days, dayCount) { HistoryCardDayClick(dayCount, days) },
            label = HistoryCardDayLabel(labelText),
        )
    }
}

/** Sets the history range to this chip's day count. */
internal class HistoryCardDayClick(private val dayCount: Int, private val days: MutableIntState) : () -> Unit {
    override fun invoke() {
        days.intValue = dayCount
    }
}

/** A history range chip's label from its string resource. */
internal class HistoryCardDayLabel(private val labelText: Int) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Text(stringResource(labelText))
    }
}
