/*
 * Shows the user's decks as a searchable grid of tiles grouped under collapsible format headers,
 * with a dialog for creating a new deck. DecksScreen reads the loaded binder list, the search
 * query and per-deck card hits from DecksViewModel. It keeps only deck-type binders, filters them
 * with DeckLogic.matches and splits them by DeckFormat, rendering each deck with DeckBox. Collapse
 * state and dialog visibility live only in the composition. The dialog returns a trimmed name that
 * the screen hands to the model's create call before opening the new deck.
 */
package net.torretia.mtgportal.feature.decks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import coil3.compose.AsyncImage
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.DeckHitsDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.ErrorRetry
import net.torretia.mtgportal.core.ui.components.ManaCostRow
import net.torretia.mtgportal.core.ui.components.NoteIcon
import net.torretia.mtgportal.core.ui.components.isUnlocked
import net.torretia.mtgportal.core.ui.theme.PortalColors

/**
 * Tint per colour code, used by DeckBox to colour a tile's top band; codes missing from this map
 * are dropped there, and a deck whose codes all miss gets a neutral grey band.
 */
val DECK_TINT: Map<String, Color> = mapOf(
    "W" to Color(0xFFC9C0A0), "U" to Color(0xFF3D79B0), "B" to Color(0xFF5B5266),
    "R" to Color(0xFFB44A3C), "G" to Color(0xFF3F8A50),
)

/**
 * Renders a spinner while the state is null, a retry panel for either error type, and the grid
 * once the binder list has loaded; onOpen receives a deck name, both when a tile is tapped and
 * after a deck is created.
 */
@Composable
fun DecksScreen(onOpen: (String) -> Unit) {
    val container = appContainer()
    // The factory runs only when no DecksViewModel exists yet for the current owner, so
    // recompositions reuse the same model and its flows.
    val model: DecksViewModel = viewModel(factory = viewModelFactory { initializer { DecksViewModel(container) } })
    val state by model.state.collectAsStateWithLifecycle()
    val imageUrls by appContainer().config.imageUrls.collectAsStateWithLifecycle()
    val unlocked = isUnlocked()
    var showDialog by remember { mutableStateOf(false) }
    val query by model.query.collectAsStateWithLifecycle()
    val hits by model.hits.collectAsStateWithLifecycle()
    // Holds the keys of collapsed formats; it is kept with remember only, so it lives as long as
    // this composition does.
    val collapsed = remember { mutableStateOf(emptySet<String>()) }
    // Labels are resolved once here so the section sort order and the header text use the same
    // strings.
    val labels = DeckFormat.entries.associateWith { stringResource(it.label) }

    Box(Modifier.fillMaxSize()) {
        when (val s = state) {
            null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            is ApiResult.HttpError -> ErrorRetry(s, onRetry = { model.load() })
            is ApiResult.NetworkError -> ErrorRetry(s, onRetry = { model.load() })
            is ApiResult.Success -> {
                // Non-deck binders and nameless entries are excluded from both the counts and the
                // grid, but the full list s.data is still used for the name clash checks below.
                val decks = s.data.filter { it.type.equals("deck", ignoreCase = true) && it.name.isNotEmpty() }
                val searching = query.isNotBlank()
                // Each deck's name, the current query and whether hits has an entry for that name
                // are all passed to DeckLogic.matches, which decides what is shown.
                val shown = decks.filter { DeckLogic.matches(it.name, query, hits.containsKey(it.name)) }
                // formats sorted by label, DeckFormat.NONE last
                val groups = DeckFormat.entries.drop(1)
                    .sortedBy { labels[it] }
                    .plus(DeckFormat.NONE)
                // Columns are at least 160dp wide and as many as fit; the 96dp bottom padding
                // keeps the last row clear of the floating button, which sits 20dp from the bottom
                // edge.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(160.dp),
                    contentPadding = PaddingValues(start = 14.dp, top = 12.dp, end = 20.dp, bottom = 96.dp),
                    verticalArrangement = Arrangement.spacedBy(22.dp),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Search field only when there are decks.
                    if (decks.isNotEmpty()) {
                        // A fixed key keeps the search field identified as the same item while the
                        // rows below it appear and disappear.
                        item(key = "search", span = { GridItemSpan(maxLineSpan) }) {
                            OutlinedTextField(
                                value = query,
                                onValueChange = model::search,
                                placeholder = ComposableSingletonsDecksScreen.searchPlaceholder,
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                                trailingIcon = {
                                    if (searching) TextButton(onClick = { model.search("") }, content = ComposableSingletonsDecksScreen.clearSearchLabel)
                                },
                            )
                        }
                    }
                    // While searching this shows the number of matches against the total, for
                    // example 3 of 12; otherwise it shows a plural count of all decks.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        val text = if (searching) stringResource(
                            R.string.decks_search_count, shown.size, decks.size,
                        ) else pluralStringResource(R.plurals.decks_count, decks.size, decks.size)
                        Text(text, color = PortalColors.textDim)
                    }
                    // An empty deck list and a search that matches nothing get different messages;
                    // the no-results row appears only when decks exist.
                    if (decks.isEmpty()) {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            Text(stringResource(R.string.decks_empty), color = PortalColors.textDim)
                        }
                    } else if (shown.isEmpty()) {
                        item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletonsDecksScreen.noResultsItem)
                    }
                    // Formats with no shown decks get neither a header nor any items, so empty
                    // sections never appear.
                    groups.forEach { fmt ->
                        val items = shown.filter { DeckFormat.of(it.format) == fmt }
                        if (items.isEmpty()) return@forEach
                        // Sections are always expanded while searching.
                        val expanded = searching || fmt.key !in collapsed.value
                        item(key = "f-${fmt.key}", span = { GridItemSpan(maxLineSpan) }) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(enabled = !searching) {
                                        // Tapping a header toggles its key in the set; the click
                                        // is disabled while searching, since expansion is forced
                                        // then anyway.
                                        collapsed.value = if (fmt.key in collapsed.value)
                                            collapsed.value - fmt.key else collapsed.value + fmt.key
                                    }
                                    .padding(top = 8.dp, bottom = 2.dp),
                                verticalAlignment = Alignment.Bottom,
                            ) {
                                Text(
                                    if (expanded) "▾ " else "▸ ",
                                    color = PortalColors.textDim,
                                    fontSize = 17.sp,
                                )
                                // getValue is used because labels holds an entry for every
                                // DeckFormat entry.
                                Text(labels.getValue(fmt), fontSize = 17.sp, fontWeight = FontWeight.Bold)
                                Text("  (${items.size})", color = PortalColors.textDim, fontSize = 14.sp)
                            }
                        }
                        // Deck names are used as item keys, so shown decks must have distinct
                        // names across all sections, because the grid requires unique keys.
                        // Per-deck hits are passed only while a query is active.
                        if (expanded) items(items, key = { it.name }) { dto ->
                            DeckBox(dto, imageUrls, if (searching) hits[dto.name] else null) { onOpen(dto.name) }
                        }
                    }
                }
                // The dialog sits inside the loaded branch, so a tap on the button during loading
                // sets showDialog but the dialog appears only once data arrives.
                if (showDialog) {
                    // Because the dialog disables confirmation when the name matches a non-deck
                    // binder, clash here can be true only when a deck already has that name.
                    NewDeckDialog(
                        existing = s.data,
                        onDismiss = { showDialog = false },
                        onCreate = { raw ->
                            showDialog = false
                            val clash = s.data.any { it.name == raw }
                            model.create(raw, clash) { onOpen(raw) }
                        },
                    )
                }
            }
        }
        if (unlocked) {
            FloatingActionButton(
                onClick = { showDialog = true },
                containerColor = PortalColors.accent,
                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
            ) { Icon(Icons.Outlined.Add, contentDescription = stringResource(R.string.decks_new)) }
        }
    }
}

/** Names are capped at 100 chars; a warning shows when the name is already
 *  taken by a binder that is not a deck. */
@Composable
private fun NewDeckDialog(
    existing: List<BinderDto>,
    onDismiss: () -> Unit,
    onCreate: (String) -> Unit,
) {
    // The raw text is kept so the user sees exactly what they typed; the trimmed form is used for
    // the clash check and for the name that is returned.
    var name by remember { mutableStateOf("") }
    val trimmed = name.trim()
    val clashesBinder = existing.any { it.name == trimmed && !it.type.equals("deck", true) }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface,
        title = { Text(stringResource(R.string.decks_new)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it.take(100) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Text(
                    stringResource(R.string.decks_new_hint),
                    color = PortalColors.textDim, fontSize = 12.sp,
                )
                // The warning and the disabled confirm button use the same clashesBinder value, so
                // a name is blocked exactly when the warning is visible.
                if (clashesBinder) Text(
                    stringResource(R.string.decks_new_taken, trimmed),
                    color = PortalColors.red, fontSize = 12.sp,
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onCreate(name.trim()) },
                enabled = name.isNotBlank() && !clashesBinder,
            ) { Text(stringResource(R.string.decks_new)) }
        },
        dismissButton = { TextButton(onDismiss, content = ComposableSingletonsDecksScreen.cancelLabel) },
    )
}

/**
 * Draws one deck tile: a dark slab offset behind the main card, a tinted band with the format
 * badge, note icon and colour pips, a 4:3 cover area, and a footer with the name, card count,
 * market value and optional search hits.
 */
@Composable
fun DeckBox(
    d: BinderDto,
    images: ImageUrls,
    hits: DeckHitsDto? = null,
    onClick: () -> Unit,
) {
    val wedge = d.colors.mapNotNull { DECK_TINT[it] }
    // With no recognised colours the band uses a fixed grey gradient. Otherwise each end blends
    // the dark base 60% toward the first and the last tint, so a single-colour deck gets a flat
    // band.
    val band = if (wedge.isEmpty()) listOf(Color(0xFF34364A), Color(0xFF2A2C3A))
    else listOf(lerp(Color(0xFF20222E), wedge.first(), 0.60f), lerp(Color(0xFF20222E), wedge.last(), 0.60f))
    val decoShape = RoundedCornerShape(bottomStart = 3.dp, bottomEnd = 3.dp, topStart = 10.dp, topEnd = 10.dp)
    // The border sits halfway between the theme border colour and the first tint, and falls back
    // to the plain border colour when there is no tint.
    val bandBorder = lerp(PortalColors.border, wedge.firstOrNull() ?: PortalColors.border, 0.50f)

    Box(Modifier.fillMaxWidth().clickable(onClick = onClick), contentAlignment = Alignment.TopStart) {
        // This box is drawn before the card and shifted 6dp right and down, so its edge shows past
        // the card like a second box behind it; matchParentSize sizes it to the card without
        // affecting the tile's measurement.
        Box(
            Modifier.matchParentSize().offset(x = 6.dp, y = 6.dp).clip(RoundedCornerShape(10.dp))
                .background(Color(0xFF0C0D13)).border(1.dp, Color(0xFF2A2C3A), RoundedCornerShape(10.dp)),
        )
        Column(
            modifier = Modifier.shadow(10.dp, RoundedCornerShape(10.dp)).clip(RoundedCornerShape(10.dp))
                .background(Brush.linearGradient(listOf(Color(0xFF262838), Color(0xFF15161F))))
                .border(1.dp, Color(0xFF3A3C4D), RoundedCornerShape(10.dp)),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().height(28.dp).background(Brush.horizontalGradient(band))
                    .border(1.dp, bandBorder, decoShape).padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val fmt = DeckFormat.of(d.format)
                // Decks without a format get no badge, so the band holds only the note icon and
                // pips.
                if (fmt != DeckFormat.NONE) FormatBadge(stringResource(fmt.label))
                NoteIcon(d.name, d.note, Modifier.padding(start = 4.dp))
                Spacer(Modifier.weight(1f))
                ManaCostRow(DeckLogic.pips(d.colors), images, 15.dp)
            }
            val cover = d.cover
            val coverId = cover?.imageId
            // An art-crop URL is built only when both a cover and a non-empty image id exist.
            // Otherwise the placeholder glyph shows.
            val coverUrl =
                if (cover != null && !coverId.isNullOrEmpty()) images.card(coverId, ImageUrls.Size.ART_CROP) else null
            Box(
                modifier = Modifier.padding(10.dp).fillMaxWidth().aspectRatio(4f / 3f)
                    .clip(RoundedCornerShape(6.dp)).background(Color(0xFF0D0E14))
                    .border(1.dp, bandBorder, RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center,
            ) {
                if (coverUrl != null) {
                    AsyncImage(
                        model = coverUrl, contentDescription = d.cover?.name,
                        contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    Text("🃏", fontSize = 34.sp, color = PortalColors.textDim.copy(alpha = 0.4f))
                }
            }
            Column(
                Modifier.padding(start = 10.dp, end = 10.dp, bottom = 10.dp).fillMaxWidth()
                    .clip(RoundedCornerShape(6.dp))
                    .background(Brush.verticalGradient(listOf(Color(0xFF2B2D3B), Color(0xFF1D1E29))))
                    .border(1.dp, Color(0xFF3A3C4D), RoundedCornerShape(6.dp))
                    .padding(8.dp),
            ) {
                // Setting minLines and maxLines both to 2 gives every name the same height, which
                // keeps tiles in a row level whether a name is short or long.
                Text(
                    d.name, fontWeight = FontWeight.Bold, fontSize = 14.sp, lineHeight = 17.sp,
                    maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis,
                )
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        stringResource(R.string.deck_cards, Format.count(d.total)),
                        color = PortalColors.textDim, fontSize = 11.sp,
                        modifier = Modifier.weight(1f),
                    )
                    // The card count expands through weight(1f), which pushes the market value to
                    // the right edge.
                    Text(
                        Format.eur(d.marketValue),
                        color = PortalColors.accent, fontWeight = FontWeight.SemiBold, fontSize = 11.sp,
                    )
                }
                // The hits line appears only when hits were passed, which happens only while
                // searching, and when they contain at least one card name.
                if (hits != null && hits.cards.isNotEmpty()) {
                    // The suffix counts matches beyond the listed names, for example a count of 7
                    // with 3 listed names gives " +4"; when the count is no larger than the list,
                    // it is empty.
                    val more = if (hits.count > hits.cards.size) " +${hits.count - hits.cards.size}" else ""
                    Text(
                        "🔎 ${hits.cards.joinToString(", ")}$more",
                        color = PortalColors.accent, fontSize = 11.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/** A deck's format on its colour band. */
@Composable
fun FormatBadge(text: String) {
    // The label is uppercased and set on a semi-transparent black chip, so it stays readable on
    // any band tint.
    Text(
        text.uppercase(), fontSize = 10.sp, fontWeight = FontWeight.Bold, color = PortalColors.text,
        modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(Color(0x66000000)).padding(horizontal = 5.dp, vertical = 1.dp),
    )
}
