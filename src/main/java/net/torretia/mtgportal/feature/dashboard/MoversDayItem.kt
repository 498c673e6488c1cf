/*
 * Draws a filter chip for the day count at each index of items. The chip is selected when that
 * count equals days, and a click hands the count to onDays.
 */
package net.torretia.mtgportal.feature.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class MoversDayItem(
    private val items: List<Int>,
    private val days: Int,
    private val onDays: (Int) -> Unit,
) : @Composable ((LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val dayCount = items[index]
        FilterChip(
            selected = days == dayCount,
            onClick = remember(onDays, dayCount) { MoversDayClick(onDays, dayCount) },
            // Called, not handed on: as a value the class lacks the composable invoke FilterChip calls.
            label = { MoversDayLabel(dayCount)() },
        )
    }
}
