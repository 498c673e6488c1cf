package net.torretia.mtgportal.feature.reserved

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.ReservedCardDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.Badge
import net.torretia.mtgportal.core.ui.components.CardImage
import net.torretia.mtgportal.core.ui.components.ErrorRetry
import net.torretia.mtgportal.core.ui.components.HelpButton
import net.torretia.mtgportal.core.ui.components.StatGrid
import net.torretia.mtgportal.core.ui.containerViewModel
import net.torretia.mtgportal.core.ui.rememberSort
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.feature.reserved.ComposableSingletonsReservedScreen as L

private val SORTS = listOf(
    "name" to R.string.reserved_sort_name,
    "price-desc" to R.string.reserved_sort_price_desc,
    "price-asc" to R.string.reserved_sort_price_asc,
)

/** The Reserved List: completion, the cards with their owned state, search / filter / sort, Cardmarket. */
@Composable
fun ReservedScreen() {
    val vm = containerViewModel { ReservedViewModel(it) }
    val state by vm.state.collectAsStateWithLifecycle()
    val images by appContainer().config.imageUrls.collectAsStateWithLifecycle()
    var query by rememberSaveable { mutableStateOf("") }
    var owned by rememberSaveable { mutableStateOf("all") }
    var sort by rememberSort("reserved", "name")
    var sortMenu by remember { mutableStateOf(false) }

    when (val r = state) {
        null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        is ApiResult.HttpError -> ErrorRetry(r) { vm.load() }
        is ApiResult.NetworkError -> ErrorRetry(r) { vm.load() }
        is ApiResult.Success -> {
            val s = r.data.summary
            val q = query.trim()
            val shown = r.data.cards
                .filter { q.isEmpty() || it.name.contains(q, ignoreCase = true) }
                .filter { owned == "all" || (owned == "owned") == it.owned }
                .let { list ->
                    when (sort) {
                        // Unpriced cards go last in both price orders.
                        "price-desc" -> list.sortedByDescending { it.cheapestPrice ?: -1.0 }
                        "price-asc" -> list.sortedBy { it.cheapestPrice ?: Double.MAX_VALUE }
                        else -> list.sortedBy { it.name }
                    }
                }
            val full: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }
            LazyVerticalGrid(
                columns = GridCells.Adaptive(104.dp),
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxSize(),
            ) {
                item(span = full) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(stringResource(R.string.nav_reserved), style = MaterialTheme.typography.titleLarge)
                            HelpButton(stringResource(R.string.reserved_hint))
                        }
                        // For example, 3 of 8 owned is 37.5, which rounds to 38.
                        val pct = if (s.total > 0) Math.round(s.owned * 100f / s.total) else 0
                        Text(stringResource(R.string.reserved_completion, Format.count(s.owned), Format.count(s.total), "$pct"))
                        StatGrid(
                            listOf(
                                Format.count(s.owned) to stringResource(R.string.reserved_collected),
                                Format.count(s.missing) to stringResource(R.string.reserved_missing),
                                Format.eur(s.ownedValue) to stringResource(R.string.reserved_collected_value),
                                Format.eur(s.costToComplete) to (stringResource(R.string.reserved_cost_to_complete) +
                                    if (s.missingUnpriced > 0) " (" + stringResource(R.string.reserved_unpriced, "${s.missingUnpriced}") + ")" else ""),
                            ),
                        )
                        OutlinedTextField(
                            value = query, onValueChange = { query = it }, singleLine = true,
                            placeholder = L.searchPlaceholder, modifier = Modifier.fillMaxWidth(),
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            listOf("all" to R.string.reserved_all, "owned" to R.string.reserved_only_owned, "missing" to R.string.reserved_only_missing)
                                .forEach { (key, label) ->
                                    FilterChip(selected = owned == key, onClick = { owned = key }, label = { Text(stringResource(label)) })
                                }
                            Box {
                                TextButton(onClick = { sortMenu = true }) { Text("⇅") }
                                DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }) {
                                    SORTS.forEach { (key, label) ->
                                        DropdownMenuItem(
                                            text = { Text((if (key == sort) "✓ " else "") + stringResource(label)) },
                                            onClick = { sortMenu = false; sort = key },
                                        )
                                    }
                                }
                            }
                        }
                        Text(pluralStringResource(R.plurals.reserved_result_count, shown.size, shown.size), color = PortalColors.textDim, fontSize = 13.sp)
                    }
                }
                if (shown.isEmpty()) item(span = full, content = L.noMatchesItem)
                items(shown, key = { it.name }) { card -> ReservedTile(card, images) }
            }
        }
    }
}

@Composable
private fun ReservedTile(card: ReservedCardDto, images: ImageUrls) {
    val uri = LocalUriHandler.current
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Box {
            CardImage(images.card(card.imageId, ImageUrls.Size.SMALL), card.name, Modifier.alpha(if (card.owned) 1f else 0.45f))
            if (card.owned) {
                Badge("×${card.quantity}", PortalColors.accent, Modifier.align(Alignment.TopEnd).padding(4.dp))
            } else {
                Badge(stringResource(R.string.reserved_missing_tag), PortalColors.red, Modifier.align(Alignment.TopStart).padding(4.dp), textColor = PortalColors.text)
            }
        }
        Text(card.name, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(
            card.cheapestPrice?.let { stringResource(R.string.reserved_from, Format.eur(it)) } ?: stringResource(R.string.reserved_no_price),
            fontSize = 11.sp, color = PortalColors.textDim,
        )
        if (card.cardmarketUri.isNotEmpty()) {
            TextButton(onClick = { uri.openUri(card.cardmarketUri) }, content = L.cardmarketLabel)
        }
    }
}
