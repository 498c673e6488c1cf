package net.torretia.mtgportal.feature.wishlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// One filter chip per (filter, count) entry; selecting it stores the filter in the state.
@Composable
fun LazyItemScope.WishlistItemContent(
    index: Int,
    items: List<Pair<String, Int>>,
    state: MutableState<String?>,
) {
    val (filter, count) =
        items[index]
    // A null state selects no chip, since filters are non-null strings. The click lambda is
    // remembered per state and filter, so it is rebuilt only when either changes.
    FilterChip(
        selected = state.value == filter,
        onClick = remember(state, filter) { { state.value = filter } },
        label = { Text(count.toString()) },
    )
}
