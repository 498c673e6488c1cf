package net.torretia.mtgportal.feature.editions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.model.SetCode
import net.torretia.mtgportal.core.network.dto.SetCardDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.theme.PortalColors

// Grid content of the set cards screen: a full-width header, an empty hint,
// one cell per card and a trailing spacer while selection mode is on.
private fun LazyGridScope.setCardsGridContent(
    fullSpan: (LazyGridItemSpanScope.() -> GridItemSpan)?,
    cards: List<SetCardDto>,
    stats: OverlayStats,
    ownershipFilter: MutableState<String>,
    rarityFilter: MutableState<String>,
    allCards: List<SetCardDto>,
    setCode: String,
    imageUrls: State<ImageUrls>,
    screenState: State<SetCardsState>,
    showPrices: Boolean,
    selectionMode: MutableState<Boolean>,
    selected: MutableState<Set<String>>,
    openCard: MutableState<String>,
) {
    // When fullSpan is null these items take a single cell like a card does.
    item(span = fullSpan) {
        setCardsHeader(stats, ownershipFilter, rarityFilter, allCards, setCode, imageUrls, screenState)
    }
    // The header stays above the hint, so the filter chips are still there when no card matches.
    if (cards.isEmpty()) {
        item(span = fullSpan) {
            Text(
                stringResource(R.string.no_cards),
                modifier = Modifier.padding(40.dp),
                color = PortalColors.textDim,
            )
        }
    }
    // Collector numbers serve as item keys and must be unique within the list, because Compose
    // lazy grids reject duplicate keys.
    items(cards, key = { it.collectorNumber }) { card ->
        SetCardTile(
            card = card,
            showPrices = showPrices,
            selectionMode = selectionMode,
            selected = selected,
            images = imageUrls.value,
            openCard = openCard,
        )
    }
    // The trailing 72 dp exists only in selection mode, so the last row can scroll higher while
    // that mode is on.
    if (selectionMode.value) {
        item(span = fullSpan) {
            Spacer(Modifier.height(72.dp))
        }
    }
}

@Composable
private fun setCardsHeader(
    stats: OverlayStats,
    ownershipFilter: MutableState<String>,
    rarityFilter: MutableState<String>,
    allCards: List<SetCardDto>,
    setCode: String,
    imageUrls: State<ImageUrls>,
    screenState: State<SetCardsState>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is drawn only when setIcon yields a URL. Until the set loads, the title
            // falls back to the raw set code.
            val iconUrl = imageUrls.value.setIcon(screenState.value.set?.iconSvgUri)
            if (iconUrl != null) {
                // The icon gets no content description because the set name is shown right beside
                // it.
                AsyncImage(
                    model = iconUrl,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    colorFilter = ColorFilter.tint(PortalColors.text),
                )
            }
            Text(
                screenState.value.set?.name ?: setCode,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
            )
            Text(SetCode.display(setCode), color = PortalColors.textDim)
        }
        // Guards against dividing by zero for an empty set. For example, 3 owned of 8 is 37.5,
        // which rounds to 38.
        val pct = if (stats.total > 0) Math.round(stats.owned * 100f / stats.total) else 0
        Text(
            stringResource(R.string.eo_sub, stats.owned, stats.total, pct, stats.missing, Format.eur(stats.missingValue)),
            fontSize = 13.sp,
        )
        // Ownership filter: all, owned only or missing only
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The stored filter value is the key string, not the label, so changing the language
            // does not change it.
            val modes = listOf(
                "all" to R.string.eo_all,
                "owned" to R.string.eo_only_owned,
                "missing" to R.string.eo_only_missing,
            )
            items(modes) { (mode, labelRes) ->
                FilterChip(
                    selected = ownershipFilter.value == mode,
                    onClick = { ownershipFilter.value = mode },
                    label = { Text(stringResource(labelRes)) },
                )
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The chips come from allCards rather than the filtered cards, so a chosen rarity
            // keeps its chip even when nothing matches.
            setCardsRarityChips(allCards, rarityFilter)
        }
    }
}

// An "all" chip followed by one chip per rarity found in the set
private fun LazyListScope.setCardsRarityChips(
    allCards: List<SetCardDto>,
    rarityFilter: MutableState<String>,
) {
    // An empty string means no rarity filter.
    item {
        FilterChip(
            selected = rarityFilter.value.isEmpty(),
            onClick = { rarityFilter.value = "" },
            label = { Text(stringResource(R.string.eo_all)) },
        )
    }
    items(raritiesIn(allCards)) { rarity ->
        FilterChip(
            selected = rarityFilter.value == rarity,
            onClick = { rarityFilter.value = rarity },
            label = { Text(rarity) },
        )
    }
}
