/*
 * Shows one deck loaded through DeckViewModel. DeckLogic.sections groups its card rows into typed
 * sections, which are drawn either as list rows per entry or as an image grid per card group. Edit
 * actions appear only while isUnlocked holds. The format, cover and add dialogs are selected by
 * the string in dialog, and the opened entry sits in a MutableState that list rows and grid items
 * both set. Writes run in coroutines from rememberCoroutineScope through helper functions. Taking
 * copies out goes EntryDialog → TakeOutDialog → BinderPickerDialog and back to moveDeckCardRows,
 * with a callback that closes the entry dialog and calls onBook.
 */
package net.torretia.mtgportal.feature.decks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.model.Language
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.ErrorRetry
import net.torretia.mtgportal.core.ui.components.NoteBlock
import net.torretia.mtgportal.core.ui.components.isUnlocked
import net.torretia.mtgportal.core.ui.containerViewModel
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.feature.collection.BinderPickerDialog
import net.torretia.mtgportal.feature.decks.ComposableSingletonsDeckScreen as L

/**
 * One deck: its cards in type sections (commander first) or as a grid, adding cards from the
 * collection, format and commander, cover, taking copies out to a binder, deleting it when empty,
 * and scanning into it ([onScan]). [onBook] opens the binder that took the deck's last cards.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DeckScreen(deck: String, onScan: () -> Unit, onBack: () -> Unit, onBook: (String) -> Unit) {
    val container = appContainer()
    val vm = containerViewModel { DeckViewModel(it, deck) }
    val state by vm.state.collectAsStateWithLifecycle()
    // The State object is kept instead of a delegated value, so DeckGridItem receives the holder
    // and reads the image URLs itself.
    val imagesHolder = container.config.imageUrls.collectAsStateWithLifecycle()
    val unlocked = isUnlocked()
    // Coroutines started from this scope are cancelled when DeckScreen leaves composition. The
    // cover items use it for their writes.
    val scope = rememberCoroutineScope()
    // False shows list rows. The choice is saved across configuration changes.
    var grid by rememberSaveable { mutableStateOf(false) }
    // This is a MutableState rather than a delegate so grid items can receive it and set the
    // opened entry directly.
    val open = remember { mutableStateOf<DeckLogic.Entry?>(null) }
    // The value "add", "format" or "cover" picks a dialog. An empty string, or any other value,
    // shows none.
    var dialog by remember { mutableStateOf("") }
    val d = state.deck
    // While loading or after an error, groups is empty, so the totals in the header read zero.
    val groups = (state.cards as? ApiResult.Success)?.data.orEmpty()
    // An empty commander name is treated as none, so "" is never shown as the commander or passed
    // on as one.
    val commander = d?.commander?.name?.ifEmpty { null }
    val sections = DeckLogic.sections(groups, commander)
    // Flattening the sections keeps the displayed order. The result is used for the entry lookup,
    // the entry count and the commander choices.
    val entries = sections.flatMap { it.second }

    Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("← " + stringResource(R.string.binder_back), color = PortalColors.textDim) }
            Text(deck, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            // DeckFormat.of gets "" before the deck loads. The NONE format shows no badge.
            DeckFormat.of(d?.format.orEmpty()).takeIf { it != DeckFormat.NONE }?.let { FormatBadge(stringResource(it.label)) }
        }
        Text(
            stringResource(R.string.deck_cards, Format.count(groups.sumOf { it.totalQty })) + " · " + Format.eur(DeckLogic.value(groups)) +
                " · " + (commander?.let { stringResource(R.string.deck_commander_set, it) } ?: stringResource(R.string.deck_commander_none)),
            color = PortalColors.textDim, fontSize = 13.sp,
        )
        d?.let { NoteBlock(deck, it.note, canEdit = unlocked) }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (unlocked) OutlinedButton(onClick = { dialog = "add" }, content = L.addLabel)
            OutlinedButton(onClick = onScan, content = L.scanLabel)
            if (unlocked) OutlinedButton(onClick = { dialog = "format" }, content = L.formatLabel)
            if (unlocked) OutlinedButton(onClick = { dialog = "cover" }, content = L.coverLabel)
            TextButton(onClick = { grid = !grid }) {
                Text(stringResource(if (grid) R.string.deck_view_list else R.string.deck_view_grid))
            }
            // Delete is offered only after a successful load returns no groups, so a pending or
            // failed load never offers it. vm.delete receives onBack so the screen can be left
            // afterwards.
            if (unlocked && state.cards is ApiResult.Success && groups.isEmpty()) {
                TextButton(onClick = { vm.delete(onBack) }, content = L.deleteEmptyLabel)
            }
        }
        // Every item given this span covers the whole row, whatever the current column count.
        val full: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }
        when (val cards = state.cards) {
            null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            is ApiResult.HttpError -> ErrorRetry(cards) { vm.load() }
            is ApiResult.NetworkError -> ErrorRetry(cards) { vm.load() }
            is ApiResult.Success -> LazyVerticalGrid(
                columns = GridCells.Adaptive(if (grid) 96.dp else 320.dp),
                contentPadding = PaddingValues(vertical = 8.dp),
                modifier = Modifier.fillMaxSize(),
            ) {
                if (groups.isEmpty()) item(span = full, content = L.emptyItem)
                sections.forEach { (type, list) ->
                    item(span = full) {
                        Text(
                            stringResource(type.label) + "  (${list.sumOf { it.quantity }})",
                            fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
                        )
                    }
                    if (grid) {
                        // Grid mode shows one cell per card group, not per entry, so an entry with
                        // two printings takes two cells.
                        val visible = list.flatMap { it.groups }
                        items(visible.size, key = GridItemKeyAt({ it.key }, visible)) { i -> DeckGridItem(i, visible, open, imagesHolder) }
                    } else {
                        // Rows are keyed by entry name, so they keep their identity when the list
                        // changes after a write.
                        items(list, key = { "e|" + it.name }) { e ->
                            Row(
                                Modifier.fillMaxWidth().clickable { open.value = e }.padding(vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text("${e.quantity}×", modifier = Modifier.padding(end = 8.dp), color = PortalColors.accent)
                                Text(e.name, modifier = Modifier.weight(1f))
                                Text(Format.eur(DeckLogic.value(e.groups)), color = PortalColors.textDim, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        }
    }

    open.value?.let { e ->
        // The entry is looked up again so it follows the deck after a write.
        val current = entries.firstOrNull { it.name == e.name } ?: e
        // The entry count and total copies let EntryDialog tell whether a take-out will empty the
        // deck.
        EntryDialog(current, deck, d?.format.orEmpty(), entries.size, groups.sumOf { it.totalQty }, onBook) { open.value = null }
    }
    when (dialog) {
        "format" -> FormatDialog(deck, DeckFormat.of(d?.format.orEmpty()), commander.orEmpty(), entries) { dialog = "" }
        "cover" -> AlertDialog(
            onDismissRequest = { dialog = "" },
            confirmButton = { TextButton(onClick = { dialog = "" }, content = L.coverCancelLabel) },
            title = L.coverTitle,
            text = {
                LazyVerticalGrid(GridCells.Fixed(3), modifier = Modifier.height(360.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each cover item gets a callback that clears dialog, so the dialog can close
                    // itself after a cover is chosen.
                    items(groups, key = { it.key }) { g -> CoverDialogItem(g, d, scope, container, deck, { dialog = "" }, imagesHolder.value) }
                }
            },
        )
        "add" -> AddDialog(deck) { dialog = "" }
    }
}

/** Search the collection and move copies into the deck. */
@Composable
private fun AddDialog(deck: String, onDismiss: () -> Unit) {
    val container = appContainer()
    val images by container.config.imageUrls.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val query = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Bumped after each add, so the search runs again and the moved copy leaves the results.
    val refreshState = remember { mutableStateOf(0) }
    var found by remember { mutableStateOf<List<Pair<CardGroupDto, VariantDto>>?>(null) }
    // Any change to the query or the refresh counter cancels the running effect and starts a new
    // one. Because of the 250ms delay, typing again within that time cancels before any call is
    // made.
    LaunchedEffect(query.value, refreshState.value) {
        // Fewer than two characters after trimming clear the results. For example, "a " trims to
        // "a", length 1, so found becomes null.
        if (query.value.trim().length < 2) { found = null; return@LaunchedEffect }
        kotlinx.coroutines.delay(250)
        // A failed call yields null, the same as a too-short query, so errors show no list rather
        // than the no-match text. Variants already in this deck's binder are dropped, and each
        // result row pairs its group with one variant.
        found = (safeCall { searchCards(container, query) } as? ApiResult.Success)?.data?.groups
            ?.flatMap { g -> g.variants.filter { it.binderName != deck }.map { g to it } }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss, content = L.addCancelLabel) },
        title = { Text(stringResource(R.string.deck_add_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.deck_add_hint), color = PortalColors.textDim, fontSize = 12.sp)
                OutlinedTextField(
                    value = query.value, onValueChange = { query.value = it }, singleLine = true,
                    placeholder = L.addSearchPlaceholder, modifier = Modifier.fillMaxWidth(),
                )
                val rows = found
                if (rows != null && rows.isEmpty()) Text(stringResource(R.string.deck_add_none), color = PortalColors.textDim)
                if (!rows.isNullOrEmpty()) {
                    // AddCardsItemContent returns a function of item scope and index. It is built
                    // once per composition here and then called for each lazy item.
                    val row = AddCardsItemContent(
                        rows, images, scope, container, deck, LocalResources.current, LocalContext.current, busy, refreshState,
                    )
                    LazyColumn(Modifier.height(360.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(rows.size) { i -> row(this, i) }
                    }
                }
            }
        },
    )
}

/** Format and commander of the deck. */
@Composable
private fun FormatDialog(deck: String, current: DeckFormat, currentCommander: String, entries: List<DeckLogic.Entry>, onDismiss: () -> Unit) {
    val container = appContainer()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both values are taken from the arguments only on first composition. Later changes to current
    // or currentCommander are ignored while the dialog is open.
    val format = remember { mutableStateOf(current) }
    val commander = remember { mutableStateOf(currentCommander) }
    val busy = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = L.formatTitle,
        confirmButton = {
            TextButton(
                onClick = { busy.value = true; scope.launch { applyFormatSettings(context, container, deck, entries, format, commander, busy, onDismiss) } },
                enabled = !busy.value,
                content = L.saveLabel,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = L.formatCancelLabel) },
        text = {
            LazyColumn(Modifier.height(380.dp)) {
                item {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        DeckFormat.entries.forEach { f ->
                            FilterChip(selected = format.value == f, onClick = { format.value = f }, label = { Text(stringResource(f.label)) })
                        }
                    }
                }
                // The commander choices appear only for formats with hasCommander. The chosen
                // commander is kept when switching to a format without one, and is still passed to
                // applyFormatSettings.
                if (format.value.hasCommander) {
                    item {
                        HorizontalDivider()
                        Text(stringResource(R.string.deck_commander), style = MaterialTheme.typography.titleSmall)
                        Text(stringResource(R.string.deck_commander_hint), color = PortalColors.textDim, fontSize = 12.sp)
                        // An empty string stands for no commander.
                        FilterChip(selected = commander.value.isEmpty(), onClick = { commander.value = "" }, label = L.noCommanderLabel)
                    }
                    items(entries.size) { i ->
                        val e = entries[i]
                        FilterChip(selected = commander.value == e.name, onClick = { commander.value = e.name }, label = { Text(e.name) })
                    }
                }
            }
        },
    )
}

/** One card of the deck: its copies per printing, taking copies out, cover and commander. */
@Composable
private fun EntryDialog(
    entry: DeckLogic.Entry,
    deck: String,
    format: String,
    entryCount: Int,
    deckTotal: Int,
    onBook: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val container = appContainer()
    val context = LocalContext.current
    val resources = LocalResources.current
    val scope = rememberCoroutineScope()
    // Holds the group and variant being taken out. Null means no take-out dialog.
    var taking by remember { mutableStateOf<Pair<CardGroupDto, VariantDto>?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss, content = L.okLabel) },
        title = { Text(entry.name) },
        text = {
            LazyColumn(Modifier.height(380.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                item {
                    Text(entry.first.typeLine, color = PortalColors.textDim, fontSize = 12.sp)
                    Row {
                        // The cover write runs in this dialog's scope, so closing the dialog first
                        // cancels it.
                        TextButton(onClick = { scope.launch { setDeckCoverAndToast(container, deck, entry.imageGroup, resources, entry, context) } }, content = L.useAsCoverLabel)
                        val fmt = DeckFormat.of(format)
                        if (fmt.hasCommander) {
                            TextButton(onClick = { scope.launch { applyDeckSettingsAndToast(false, container, deck, fmt, entry.first, resources, entry, context) } }) {
                                Text(stringResource(R.string.deck_commander_make))
                            }
                        }
                    }
                }
                // Adds one lazy item per variant across all of the entry's groups. For example,
                // two printings with two variants each give four rows.
                entry.groups.forEach { g ->
                    items(g.variants.size) { i ->
                        val v = g.variants[i]
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "${g.setCode.uppercase()} #${g.collectorNumber} · ${Language.flag(v.language)} ${v.language.uppercase()}" +
                                    (if (v.foil != "normal" && v.foil.isNotEmpty()) " · ${v.foil}" else "") + " · ×${v.quantity}",
                                modifier = Modifier.weight(1f), fontSize = 13.sp,
                            )
                            TextButton(onClick = { taking = g to v }, content = L.takeOutLabel)
                        }
                    }
                }
            }
        },
    )
    taking?.let { (g, v) ->
        TakeOutDialog(g, v, onDismiss = { taking = null }) { target, qty ->
            taking = null
            // Taking every copy of the deck's only card row empties the deck. The dialog closes once
            // the move is done: closing it earlier would cancel the move's coroutine with its scope.
            // The binder then opens from the main thread, where navigation must run.
            val empties = entryCount == 1 && qty.value >= deckTotal
            scope.launch(Dispatchers.Main) { moveDeckCardRows(context, resources, container, g, v, target, empties, qty) { onDismiss(); onBook(it) } }
        }
    }
}

/** How many copies go out, and to which binder. */
@Composable
private fun TakeOutDialog(
    g: CardGroupDto,
    v: VariantDto,
    onDismiss: () -> Unit,
    onMove: (BinderTarget, androidx.compose.runtime.MutableState<Int>) -> Unit,
) {
    val container = appContainer()
    // The quantity starts at every copy of this variant.
    val qty = remember { mutableStateOf(v.quantity) }
    var picking by remember { mutableStateOf(false) }
    val binders = remember { mutableStateOf(emptyList<net.torretia.mtgportal.core.network.dto.BinderDto>()) }
    // Binders are loaded once per dialog. A failed call leaves the list empty.
    LaunchedEffect(Unit) { (safeCall { container.api.binders() } as? ApiResult.Success)?.let { binders.value = it.data } }
    // While picking, only the binder picker is composed. The return skips the quantity dialog, but
    // its remembered qty stays.
    if (picking) {
        BinderPickerDialog(
            binders = binders.value.filter { it.name != v.binderName },
            current = BinderTarget(""),
            onPick = { picking = false; onMove(it, qty) },
            onDismiss = { picking = false },
            sets = listOf(g.setCode),
        )
        return
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = L.takeOutQuantityTitle,
        text = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Taps keep the quantity between 1 and v.quantity. For example, with 3 copies, −1
                // at 1 stays 1 and +1 at 3 stays 3.
                TextButton(onClick = { qty.value = (qty.value - 1).coerceAtLeast(1) }) { Text("−1") }
                Text("${qty.value} / ${v.quantity}", style = MaterialTheme.typography.titleMedium)
                TextButton(onClick = { qty.value = (qty.value + 1).coerceAtMost(v.quantity) }, content = L.plusOneLabel)
            }
        },
        confirmButton = { TextButton(onClick = { picking = true }, content = L.takeOutLabel) },
    )
}
