package net.torretia.mtgportal.feature.cards

import android.content.res.Resources
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import net.torretia.mtgportal.R
import net.torretia.mtgportal.scanner.R as ScannerR
import net.torretia.mtgportal.core.data.AuthState
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.MoveRowsResultDto
import net.torretia.mtgportal.core.network.dto.SelectionRowDto
import net.torretia.mtgportal.core.network.dto.SetDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.CardImage
import net.torretia.mtgportal.core.ui.components.ErrorRetry
import net.torretia.mtgportal.core.ui.components.NoteBlock
import net.torretia.mtgportal.core.ui.components.SetSymbol
import net.torretia.mtgportal.core.ui.containerViewModel
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.feature.collection.BinderPickerDialog
import net.torretia.mtgportal.feature.cards.ComposableSingletonsCardsScreen as L

private val SORTS = listOf(
    "name" to R.string.cards_sort_name,
    "set" to R.string.cards_sort_set,
    "rarity" to R.string.cards_sort_rarity,
    "value-desc" to R.string.cards_sort_value_desc,
    "value-asc" to R.string.cards_sort_value_asc,
    "added-desc" to R.string.cards_sort_added_desc,
    "released-desc" to R.string.cards_sort_released_desc,
    "released-asc" to R.string.cards_sort_released_asc,
)

private val COLORS = listOf(
    "W" to R.string.color_w, "U" to R.string.color_u, "B" to R.string.color_b, "R" to R.string.color_r,
    "G" to R.string.color_g, "C" to R.string.color_c, "M" to R.string.color_multi,
)

/**
 * The collection as a card grid: search, filters, sort, paging on scroll, random picks, long-press
 * selection and moves, and the card detail. With a [binder] it is that binder's own view (also
 * "no binder"), with [onBack]; with a [set] it starts filtered to that set.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun CardsScreen(binder: String? = null, set: String? = null, onBack: (() -> Unit)? = null) {
    val container = appContainer()
    val vm = containerViewModel { CardsViewModel(it, binder, set) }
    val stateHolder = vm.state.collectAsStateWithLifecycle()
    val state by stateHolder
    val imagesHolder = container.config.imageUrls.collectAsStateWithLifecycle()
    val auth by container.auth.state.collectAsStateWithLifecycle()
    val unlocked = auth == AuthState.Open || auth == AuthState.Unlocked
    val context = LocalContext.current
    val resources = LocalResources.current
    val scope = rememberCoroutineScope()

    val selecting = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf<Map<String, List<SelectionRowDto>>>(emptyMap()) }
    val moving = remember { mutableStateOf(false) }
    val binders = remember { mutableStateOf<List<BinderDto>>(emptyList()) }
    var picking by remember { mutableStateOf(false) }
    var open by remember { mutableStateOf<CardGroupDto?>(null) }
    var showFilters by remember { mutableStateOf(false) }
    var showSort by remember { mutableStateOf(false) }
    var showSets by remember { mutableStateOf(false) }
    val filters = state.filters
    val shownBinder = filters.binder.takeIf { binder != null }

    LaunchedEffect(Unit) { storeBinders(container, binders) }

    Column(Modifier.fillMaxSize()) {
        if (onBack != null && shownBinder != null) {
            Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack, content = L.backLabel)
                Text(
                    if (shownBinder == NO_BINDER) stringResource(R.string.binder_none) else shownBinder,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            binders.value.firstOrNull { it.name == shownBinder }?.let { b ->
                NoteBlock(b.name, b.note, canEdit = unlocked, modifier = Modifier.padding(horizontal = 16.dp)) {
                    scope.launch { storeBinders(container, binders) }
                }
            }
        }
        OutlinedTextField(
            value = filters.query,
            onValueChange = remember(vm) { QueryChangeHandler(vm) },
            placeholder = L.searchPlaceholder,
            leadingIcon = L.searchIcon,
            trailingIcon = if (filters.query.isEmpty()) null else {
                { IconButton(onClick = { vm.setQuery("") }, content = L.clearSearchIcon) }
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        )
        Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { showFilters = true }) {
                BadgedBox(
                    badge = { if (filters.activeCount > 0) androidx.compose.material3.Badge { Text("${filters.activeCount}") } },
                    content = L.filterIcon,
                )
            }
            Box {
                IconButton(onClick = { showSort = true }, content = L.sortIcon)
                DropdownMenu(expanded = showSort, onDismissRequest = { showSort = false }) {
                    SORTS.forEach { (key, label) ->
                        DropdownMenuItem(
                            text = { Text((if (key == filters.sort) "✓ " else "") + stringResource(label)) },
                            onClick = { showSort = false; vm.setFilters { it.copy(sort = key) } },
                        )
                    }
                }
            }
            if (filters.activeCount > 0) TextButton(onClick = { vm.resetFilters() }, content = L.resetFiltersLabel)
            Text(
                stringResource(R.string.cards_result_count, Format.count(state.total)) +
                    (state.facets?.stats?.let { " · " + Format.eur(it.marketValue) } ?: ""),
                color = PortalColors.textDim, fontSize = 13.sp, modifier = Modifier.weight(1f),
            )
        }

        val gridState = rememberLazyGridState()
        // Paging: the next page is asked for when the last loaded cards come into view.
        LaunchedEffect(gridState, vm) {
            snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
                .collect { last -> if (last >= vm.state.value.groups.size - 6) vm.loadMore() }
        }
        Box(Modifier.weight(1f)) {
            val error = state.error
            if (error != null && state.groups.isEmpty()) {
                ErrorRetry(error, onRetry = remember(vm) { LoadAllHandler(vm) })
            } else LazyVerticalGrid(
                columns = GridCells.Adaptive(104.dp),
                state = gridState,
                contentPadding = androidx.compose.foundation.layout.PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxSize(),
            ) {
                val full: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }
                if (state.random.isNotEmpty() && filters.query.isEmpty() && filters.activeCount == 0 && binder == null) {
                    item(span = full) {
                        RandomPicks(state.random, imagesHolder.value) { open = it }
                    }
                }
                when {
                    state.loading && state.groups.isEmpty() -> item(span = full, content = L.loadingItem)
                    state.groups.isEmpty() -> item(
                        span = full,
                        content = if (filters.query.isEmpty() && filters.activeCount == 0 && binder == null) L.collectionEmptyItem else L.noMatchesItem,
                    )
                }
                val groups = state.groups
                val cell = CardGridItem(groups, unlocked, selecting, selected, stateHolder, imagesHolder) { open = it }
                items(groups.size, key = ItemKeyAt({ (it as CardGroupDto).key }, groups)) { i -> with(cell) { Content(i) } }
                if (state.loadingMore) item(span = full, content = L.loadingMoreItem)
                item(span = full, content = L.bottomSpacerItem)
            }
            if (selecting.value) {
                val rows = selected.value.values.flatten()
                SelectionBar(
                    count = selected.value.size,
                    copies = rows.sumOf { it.quantity },
                    busy = moving.value,
                    allPicked = false,
                    onSelectAll = {
                        moving.value = true
                        scope.launch { loadSelection(vm, context, resources, selected, moving) }
                    },
                    onClear = { selected.value = emptyMap() },
                    onMove = { picking = true },
                    onClose = { selected.value = emptyMap(); selecting.value = false },
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
            }
        }
    }

    if (showFilters) ModalBottomSheet(onDismissRequest = { showFilters = false }) {
        FilterSheet(state, binder == null, onSets = { showSets = true }, onChange = { vm.setFilters(it) }, onReset = { vm.resetFilters() })
    }
    if (showSets) SetPicker(
        sets = state.facets?.sets.orEmpty().map { it.code to it.name },
        index = state.sets,
        images = imagesHolder,
        onPick = { code -> showSets = false; vm.setFilters { it.copy(set = code) } },
        onDismiss = { showSets = false },
    )
    if (picking) BinderPickerDialog(
        binders = binders.value,
        current = BinderTarget(rowBinderName(filters.binder)),
        onPick = { target ->
            picking = false
            moving.value = true
            val ids = selected.value.values.flatten().map { it.id }
            scope.launch {
                moveSelection(container, ids, target, context, resources, moving, selected, selecting)
                storeBinders(container, binders)
            }
        },
        onDismiss = { picking = false },
    )
    open?.let { g -> CardDetailSheet(g, onDismiss = { open = null }) }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FilterSheet(
    state: CardsUiState,
    withBinder: Boolean,
    onSets: () -> Unit,
    onChange: ((CardFilters) -> CardFilters) -> Unit,
    onReset: () -> Unit,
) {
    val f = state.filters
    val facets = state.facets
    Column(
        Modifier.padding(horizontal = 16.dp).padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.cards_filter), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            TextButton(onClick = onReset, content = L.resetFiltersLabel)
        }
        FilterChip(
            selected = f.set.isNotEmpty(),
            onClick = { if (f.set.isEmpty()) onSets() else onChange { it.copy(set = "") } },
            label = { Text(f.set.ifEmpty { stringResource(R.string.cards_all_sets) }) },
        )
        ChipRow(R.string.cards_all_rarities, facets?.rarities.orEmpty().map { it to it.replaceFirstChar(Char::uppercase) }, f.rarity) { v -> onChange { it.copy(rarity = v) } }
        val colors = COLORS.filter { (k, _) -> facets == null || k in facets.colors || (k == "C" && facets.colorless) || k == "M" }
        ChipRow(R.string.cards_all_colors, colors.map { (k, res) -> k to stringResource(res) }, f.color) { v -> onChange { it.copy(color = v) } }
        val foilLabels = mapOf("normal" to ScannerR.string.scanner_nonfoil, "foil" to ScannerR.string.scanner_foil, "etched" to ScannerR.string.scanner_etched)
        ChipRow(R.string.cards_all_foils, facets?.foils.orEmpty().map { it to (foilLabels[it]?.let { r -> stringResource(r) } ?: it) }, f.foil) { v -> onChange { it.copy(foil = v) } }
        ChipRow(R.string.cards_all_types, facets?.types.orEmpty().map { it to it }, f.type) { v -> onChange { it.copy(type = v) } }
        if (state.subtypes.isNotEmpty()) {
            ChipRow(R.string.cards_all_subtypes, state.subtypes.map { it to it }, f.subtype) { v -> onChange { it.copy(subtype = v) } }
        }
        val styleLabels = mapOf("borderless" to R.string.cards_style_borderless, "artseries" to R.string.cards_style_artseries)
        ChipRow(R.string.cards_all_styles, facets?.styles.orEmpty().map { it to (styleLabels[it]?.let { r -> stringResource(r) } ?: it) }, f.style) { v -> onChange { it.copy(style = v) } }
        if (withBinder) {
            val binders = facets?.binders.orEmpty().map { (it.ifEmpty { NO_BINDER }) to it.ifEmpty { stringResource(R.string.binder_none) } }
            ChipRow(R.string.binder_filter, binders, f.binder) { v -> onChange { it.copy(binder = v) } }
        }
    }
}

/** One filter: an "all" chip and a chip per value; tapping the chosen value clears it. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ChipRow(allLabel: Int, values: List<Pair<String, String>>, current: String, onPick: (String) -> Unit) {
    if (values.isEmpty()) return
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(selected = current.isEmpty(), onClick = { onPick("") }, label = { Text(stringResource(allLabel)) })
        values.forEach { (key, label) ->
            FilterChip(selected = current == key, onClick = { onPick(if (current == key) "" else key) }, label = { Text(label) })
        }
    }
}

@Composable
private fun SetPicker(
    sets: List<Pair<String, String>>,
    index: Map<String, SetDto>,
    images: androidx.compose.runtime.State<ImageUrls>,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    var query by remember { mutableStateOf("") }
    val shown = sets.filter { (code, name) -> query.isBlank() || name.contains(query.trim(), true) || code.contains(query.trim(), true) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss, content = L.cancelLabel) },
        title = L.setSearchPlaceholder,
        text = {
            Column {
                OutlinedTextField(value = query, onValueChange = { query = it }, singleLine = true, modifier = Modifier.fillMaxWidth())
                val row = SetPickerItem(shown, onPick, index, images)
                LazyColumn(Modifier.height(360.dp)) {
                    items(
                        shown.size,
                        key = SetPickerItemKey({ it.first }, shown),
                        contentType = SetPickerItemContentType(SetPickerNoContentType, shown),
                    ) { i -> with(row) { Content(i) } }
                }
            }
        },
    )
}

@Composable
private fun RandomPicks(cards: List<CardGroupDto>, images: ImageUrls, onOpen: (CardGroupDto) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(stringResource(R.string.admin_random), style = MaterialTheme.typography.titleSmall)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(cards, key = { "r|" + it.key }) { g ->
                CardTile(g, null, images, selected = false, onClick = { onOpen(g) }, onLongClick = null, modifier = Modifier.width(96.dp))
            }
        }
    }
}

/** A card of the grid: picture, copies, set symbol, name and value; outlined when selected. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CardTile(
    group: CardGroupDto,
    set: SetDto?,
    img: ImageUrls,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier
            .clip(RoundedCornerShape(8.dp))
            .border(2.dp, if (selected) PortalColors.accent else PortalColors.bg, RoundedCornerShape(8.dp))
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(2.dp),
    ) {
        Box {
            CardImage(img.card(group.imageId, ImageUrls.Size.SMALL), group.name)
            if (group.totalQty > 1) {
                net.torretia.mtgportal.core.ui.components.Badge(
                    "×${group.totalQty}", PortalColors.accent, Modifier.align(Alignment.TopEnd).padding(4.dp),
                )
            }
            if (selected) {
                net.torretia.mtgportal.core.ui.components.Badge("✓", PortalColors.green, Modifier.align(Alignment.TopStart).padding(4.dp))
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
            SetSymbol(img.setIcon(set?.iconSvgUri), code = group.setCode, rarity = group.rarity, size = 12.dp)
            Text(group.name, maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 12.sp)
        }
        Text(
            Format.eur(group.marketPrice) + if (group.anyFoil) " ✦" else "",
            color = PortalColors.textDim, fontSize = 11.sp,
        )
    }
}

/** The bar over a selection: counts, select all matching, clear, move, close. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SelectionBar(
    count: Int,
    copies: Int,
    busy: Boolean,
    allPicked: Boolean,
    onSelectAll: () -> Unit,
    onClear: () -> Unit,
    onMove: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(modifier.fillMaxWidth().padding(8.dp), color = PortalColors.bgElevated, shape = RoundedCornerShape(12.dp), shadowElevation = 6.dp) {
        Column(Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.cards_selected, "$count") + " · " + stringResource(R.string.deck_cards, Format.count(copies)),
                    modifier = Modifier.weight(1f),
                )
                if (busy) CircularProgressIndicator(Modifier.width(20.dp).height(20.dp), strokeWidth = 2.dp)
                IconButton(onClick = onClose, content = L.closeIcon)
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                if (!allPicked) TextButton(onClick = onSelectAll, enabled = !busy, content = L.selectAllLabel)
                TextButton(onClick = onClear, enabled = !busy && count > 0, content = L.selectNoneLabel)
                Button(onClick = onMove, enabled = !busy && count > 0, content = L.moveLabel)
            }
        }
    }
}

/** A progress circle in the middle of its row. */
@Composable
fun Loading() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** The selection rows of a group: each owned copy row with its quantity and binder. */
fun rowsOf(group: CardGroupDto): List<SelectionRowDto> =
    group.variants.map { SelectionRowDto(it.id, it.quantity, it.binderName) }

/** What a move did, for a toast: moved and merged counts and the target, or the failure. */
fun moveMessage(res: Resources, result: ApiResult<MoveRowsResultDto>): String = when (result) {
    is ApiResult.Success -> {
        val d = result.data
        val target = d.binderName.ifEmpty { res.getString(R.string.binder_none) }
        (if (d.merged > 0) res.getString(R.string.cards_moved_merged, "${d.moved}", target, "${d.merged}")
        else res.getString(R.string.cards_moved, "${d.moved}", target)) +
            if (d.volatile) " " + res.getString(R.string.cards_moved_volatile) else ""
    }
    is ApiResult.HttpError -> res.getString(R.string.cards_move_failed, result.message)
    is ApiResult.NetworkError -> res.getString(R.string.cards_move_failed, result.cause.message ?: result.cause.javaClass.simpleName)
}
