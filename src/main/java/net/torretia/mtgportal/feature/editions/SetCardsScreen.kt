/*
 * Shows every card of one set in an adaptive grid, with a header of ownership figures, ownership
 * and rarity filter chips, and a bottom sheet for the card that was opened. SetCardsScreen reads
 * the view model's card result and holds the filter, selection and dialog states, then hands them
 * to setCardsGridContent and setCardsHeader, whose chips and tiles change them. toggleCard and
 * openCard build the tap lambdas that put a collector number into the selection set or open the
 * card's sheet. From the selection bar, the binders are loaded, the picker opens, and every owned
 * row of the picked cards is moved. The sheet hosts SetCardEditor, which runs its collection
 * writes one at a time through setCardEditorWrite and shows each outcome as a one-line notice.
 */
package net.torretia.mtgportal.feature.editions

import android.content.Context
import android.content.res.Resources
import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import coil3.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.model.Condition
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.model.Language
import net.torretia.mtgportal.core.model.SetCode
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.RowPatchDto
import net.torretia.mtgportal.core.network.dto.SetCardDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.Badge
import net.torretia.mtgportal.core.ui.components.CardImage
import net.torretia.mtgportal.core.ui.components.ErrorRetry
import net.torretia.mtgportal.core.ui.components.WishStar
import net.torretia.mtgportal.core.ui.components.isUnlocked
import net.torretia.mtgportal.core.ui.components.rarityLabel
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.di.AppContainer
import net.torretia.mtgportal.feature.cards.SelectionBar
import net.torretia.mtgportal.feature.collection.BinderPickerDialog

/**
 * Language codes offered by the add row of SetCardEditor; the code tapped last becomes the
 * language argument of addCopy.
 */
private val ADD_LANGUAGES = listOf("en", "de", "fr", "it", "es", "pt", "ja", "ko", "ru", "zhs", "zht")
/**
 * Finish values offered by the add row; the chosen one is passed as the finish argument of
 * addCopy, and "normal" is the editor's default.
 */
private val ADD_FINISHES = listOf("normal", "foil", "etched")

/** Cards of one set with the ownership overlay, filters and multi-select add-to-binder. */
@Composable
fun SetCardsScreen(setCode: String) {
    // The container is needed both to build the view model and, later, by the move, binder load
    // and editor writes.
    val container = appContainer()
    // viewModel() calls this factory only when its owner holds no SetCardsViewModel yet; otherwise
    // it returns the existing instance.
    val factory = viewModelFactory { initializer { SetCardsViewModel(container, setCode) } }
    val vm: SetCardsViewModel = viewModel(factory = factory)
    // Kept as a State object as well as a delegate so the header can read the set name and icon
    // lazily inside the grid item.
    val screenState = vm.state.collectAsStateWithLifecycle()
    val state by screenState
    // Passed on as State so the tiles and header read the current image URL settings when they
    // compose.
    val imageUrls = container.config.imageUrls.collectAsStateWithLifecycle()
    // Holds "all", "owned" or "missing", the same strings the ownership chips write and the
    // visible filter below compares. rememberSaveable keeps the choice across activity recreation.
    val ownershipFilter = rememberSaveable { mutableStateOf("all") }
    // An empty string means no rarity filter; otherwise it holds the rarity string of the chip
    // that was tapped.
    val rarityFilter = rememberSaveable { mutableStateOf("") }
    // A non-null card here shows SetCardDetailSheet; dismissing the sheet sets it back to null.
    val opened = remember { mutableStateOf<SetCardDto?>(null) }

    // Multi-select lives here, above the cards/loading branches.
    val premium = isUnlocked()
    // The selection is a set of collector numbers, not card objects, so it still matches after the
    // card list reloads.
    val selected = remember { mutableStateOf<Set<String>>(emptySet()) }
    val selectionMode = remember { mutableStateOf(false) }
    val pickerOpen = remember { mutableStateOf(false) }
    // True from the moment a binder is picked until moveSelectedCards changes it; SelectionBar
    // receives it to show the move in progress.
    val moving = remember { mutableStateOf(false) }
    // Filled by startAddToBinder before the picker opens, and read by BinderPickerDialog.
    val binders = remember { mutableStateOf<List<BinderDto>>(emptyList()) }
    val scope = rememberCoroutineScope()
    // Captured during composition because the move runs in a coroutine, where composition locals
    // cannot be read.
    val snackbarContext = LocalContext.current
    val res = LocalResources.current

    val cards = state.cards
    // The full list, or an empty one while loading or after an error, so the selection, picker and
    // sheet code below still work outside the Success branch.
    val allCards = (cards as? ApiResult.Success<List<SetCardDto>>)?.data ?: emptyList()
    // A null result means the first load has not finished, so only a centred spinner is shown.
    when (cards) {
        null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        is ApiResult.Success -> {
            // The header figures take the whole set and the rarity filter, but not the ownership
            // filter, so switching to "missing" leaves the counts unchanged.
            val collected = overlayStats(cards.data, rarityFilter.value)
            // A card is visible when both filters pass. With rf "rare", a card whose rarity is
            // "Rare" passes the rarity test because it is lowercased first; with ownership
            // "owned", only cards with a non-null owned value remain.
            val visible = cards.data.filter { c ->
                val rf = rarityFilter.value
                if (rf.isNotEmpty() && c.rarity.lowercase() != rf) return@filter false
                when (ownershipFilter.value) {
                    "owned" -> c.owned != null
                    "missing" -> c.owned == null
                    else -> true
                }
            }
            // Lets the header, the empty hint and the trailing spacer take a whole row of the
            // grid, whatever the column count.
            val fullSpan: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Adaptive(100.dp) fits as many columns as possible. For example, 360dp of width
                // minus 24dp of padding leaves 336dp; with 8dp gaps, (336 + 8) / (100 + 8) rounds
                // down to 3 columns.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(100.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    setCardsGridContent(
                        fullSpan, visible, collected, ownershipFilter, rarityFilter, cards.data, setCode, imageUrls,
                        screenState, premium, selectionMode, selected, opened,
                    )
                }
                // The bar is drawn over the grid, aligned to the bottom of the Box; the 72dp
                // spacer at the end of the grid keeps the last row from staying under it.
                if (selectionMode.value) {
                    // Picked from allCards rather than visible, so cards picked before a filter
                    // hid them still count towards the bar's totals.
                    val selectedCards = allCards.filter { selected.value.contains(it.collectorNumber) }
                    // Counts copies, not cards. For example, two selected cards with rows of
                    // quantity 2 and 1, and 3 respectively, give 6.
                    val copies = selectedCards.flatMap { it.owned?.rows ?: emptyList() }.sumOf { it.quantity }
                    val ownedVisibleNumbers = visible.filter { it.owned != null }.map { it.collectorNumber }.toSet()
                    // True only when at least one owned card is visible and every one of them is
                    // selected. With no owned card visible it stays false, even though toggleAll
                    // would then clear the selection.
                    val allOwnedPicked = ownedVisibleNumbers.isNotEmpty() && selected.value.containsAll(ownedVisibleNumbers)
                    // Arguments by position: the count of picked numbers, the copy total, the busy
                    // flag and the all-picked flag, then the callbacks for select-all, clear,
                    // add-to-binder and leaving selection mode, which also empties the set.
                    SelectionBar(
                        selected.value.size,
                        copies,
                        moving.value,
                        allOwnedPicked,
                        { toggleAll(ownedVisibleNumbers, selected) },
                        { selected.value = emptySet() },
                        { startAddToBinder(scope, pickerOpen, container, binders) },
                        { selected.value = emptySet(); selectionMode.value = false },
                        Modifier.align(Alignment.BottomCenter),
                    )
                }
            }
        }
        is ApiResult.HttpError -> ErrorRetry(cards) { vm.load() }
        is ApiResult.NetworkError -> ErrorRetry(cards) { vm.load() }
    }

    // The picker starts from an empty BinderTarget and is limited to this set's code.
    if (pickerOpen.value) {
        BinderPickerDialog(
            binders.value,
            BinderTarget(""),
            { target ->
                pickerOpen.value = false
                // Set before the coroutine starts, so the bar shows the move as busy right away.
                moving.value = true
                // Every owned row of every selected card moves whole to the target.
                val ids = allCards.filter { selected.value.contains(it.collectorNumber) }
                    .flatMap { it.owned?.rows ?: emptyList() }.map { it.id }.filter { it != 0L }
                // The mode, selection and busy states are handed over so moveSelectedCards can
                // update them when the move finishes.
                scope.launch { moveSelectedCards(container, ids, target, snackbarContext, res, moving, selected, selectionMode) }
            },
            { pickerOpen.value = false },
            listOf(setCode),
        )
    }
    opened.value?.let { shown ->
        // The card is looked up again so the sheet follows a reload after an edit.
        val card = allCards.firstOrNull { it.collectorNumber == shown.collectorNumber } ?: shown
        SetCardDetailSheet(card, setCode, imageUrls.value) { opened.value = null }
    }
}

/** Loads the binders, then opens the picker. */
private fun startAddToBinder(
    scope: CoroutineScope,
    pickerOpen: MutableState<Boolean>,
    container: AppContainer,
    binders: MutableState<List<BinderDto>>,
) {
    // The picker opens only after loadSetBinders returns, so it shows whatever list that call left
    // in binders.
    scope.launch {
        // A failed load keeps the list shown before; with no binders at all the picker still
        // offers "no binder" and a new one.
        loadSetBinders(container, binders)
        pickerOpen.value = true
    }
}

/** Selects the whole visible owned set, or clears the selection when it is already all picked. */
private fun toggleAll(
    visibleOwnedNumbers: Set<String>,
    selected: MutableState<Set<String>>,
) {
    // containsAll on an empty visible set is true, so with no owned card visible any selection is
    // cleared. For example, with visible owned {1, 2}, a selection of {1, 2, 5} is cleared
    // entirely, while a selection of {1} becomes {1, 2} and any hidden pick such as 5 is dropped.
    if (selected.value.containsAll(visibleOwnedNumbers)) {
        selected.value = emptySet()
    } else {
        selected.value = visibleOwnedNumbers
    }
}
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
    unlocked: Boolean,
    selectionMode: MutableState<Boolean>,
    selected: MutableState<Set<String>>,
    opened: MutableState<SetCardDto?>,
) {
    // The header is always the first item, so its chips stay reachable even when the filters leave
    // no cards.
    item(span = fullSpan) {
        setCardsHeader(stats, ownershipFilter, rarityFilter, allCards, setCode, imageUrls, screenState)
    }
    // Tests the filtered list, so the hint also appears when a set has cards but none pass the
    // current filters.
    if (cards.isEmpty()) {
        item(span = fullSpan) {
            Text(
                stringResource(R.string.cards_empty),
                modifier = Modifier.padding(40.dp),
                color = PortalColors.textDim,
            )
        }
    }
    // One cell factory is built per run of this content and is called with the item index below.
    val cell = SetCardsGridItemContent(cards, unlocked, selectionMode, selected, imageUrls, opened)
    // Items are addressed by index into the filtered list; keys and content types come from the
    // helper objects, which are given the same list.
    items(
        cards.size,
        key = SetCardsGridItemsKey({ it.collectorNumber }, cards),
        contentType = SetCardsGridItemsContentType(SetCardsGridItemsNoContentType, cards),
    ) { i -> cell(this, i) }
    // Adds room at the end so the last row can scroll above the selection bar.
    if (selectionMode.value) {
        item(span = fullSpan) {
            Spacer(Modifier.height(72.dp))
        }
    }
}

/**
 * The header block: set icon and name, a line of ownership figures, and two rows of filter chips.
 * Its ownership chips write the same strings SetCardsScreen filters on.
 */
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
            // setIcon receives the set's SVG URI, which may be null before the set loads; a null
            // result leaves the row without an icon.
            val iconUrl = imageUrls.value.setIcon(screenState.value.set?.iconSvgUri)
            if (iconUrl != null) {
                AsyncImage(
                    model = iconUrl,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    colorFilter = ColorFilter.tint(PortalColors.text),
                )
            }
            // Shows the raw set code until the set metadata is available; the weight pushes the
            // formatted code to the right edge.
            Text(
                screenState.value.set?.name ?: setCode,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
            )
            Text(SetCode.display(setCode), color = PortalColors.textDim)
        }
        // The owned percentage is rounded to the nearest whole number. For example, 37 of 120
        // gives 3700 / 120 = 30.83, shown as 31; a total of 0 gives 0.
        val pct = if (stats.total > 0) Math.round(stats.owned * 100f / stats.total) else 0
        Text(
            stringResource(R.string.eo_sub, stats.owned, stats.total, pct, stats.missing, Format.eur(stats.missingValue)),
            fontSize = 13.sp,
        )
        // Ownership filter: all, owned only or missing only
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each mode string must match a branch of the ownership filter in SetCardsScreen; any
            // other value shows all cards.
            val modes = listOf(
                "all" to R.string.eo_all,
                "owned" to R.string.eo_only_owned,
                "missing" to R.string.eo_only_missing,
            )
            // Each pair is destructured into the filter value and the label resource id.
            items(modes) { (mode, labelRes) ->
                FilterChip(
                    selected = ownershipFilter.value == mode,
                    onClick = { ownershipFilter.value = mode },
                    label = { Text(stringResource(labelRes)) },
                )
            }
        }
        // The rarity chips come from the whole set, not the filtered list, so a chosen rarity can
        // always be switched back.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            setCardsRarityChips(allCards, rarityFilter)
        }
    }
}

// An "all" chip followed by one chip per rarity found in the set
private fun LazyListScope.setCardsRarityChips(
    allCards: List<SetCardDto>,
    rarityFilter: MutableState<String>,
) {
    // Writes the empty string that SetCardsScreen treats as no rarity filter, and is shown
    // selected while that holds.
    item {
        FilterChip(
            selected = rarityFilter.value.isEmpty(),
            onClick = { rarityFilter.value = "" },
            label = { Text(stringResource(R.string.eo_all)) },
        )
    }
    // Each chip stores its rarity string as given by raritiesIn; SetCardsScreen compares that
    // value with each card's lowercased rarity.
    items(raritiesIn(allCards)) { rarity ->
        FilterChip(
            selected = rarityFilter.value == rarity,
            onClick = { rarityFilter.value = rarity },
            label = { Text(rarity) },
        )
    }
}
/**
 * A grid tile: tap and long-press go to the callbacks; a selected tile
 * gets an accent border and a check. Cards not owned are shown dimmed,
 * with the missing label.
 */

@Composable
fun SetCardTile(
    dto: SetCardDto,
    urls: ImageUrls,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
) {
    // Null means the card is missing from the collection; this decides the dimming and which
    // badges are drawn.
    val owned = dto.owned
    // combinedClickable treats a null onLongClick as no long-press action. When the tile is
    // selected, the 3dp border is drawn first and the 3dp padding then keeps the image inside it.
    Column(
        modifier = Modifier
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .then(
                if (selected) Modifier
                    .border(3.dp, PortalColors.accent, RoundedCornerShape(8.dp))
                    .padding(3.dp) else Modifier,
            ),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            // Missing cards are drawn at 45% opacity, owned cards at full opacity.
            CardImage(
                url = urls.card(dto.imageId, ImageUrls.Size.SMALL),
                contentDescription = dto.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(if (owned != null) 1f else 0.45f),
            )
            if (owned != null) {
                Badge("✓", PortalColors.green, Modifier.align(Alignment.TopStart).padding(4.dp))
                // The copy badge appears only from two copies up; a single copy shows just the
                // green check.
                if (owned.copies > 1) {
                    Badge(
                        "×${owned.copies}", PortalColors.accent,
                        Modifier.align(Alignment.TopEnd).padding(4.dp),
                    )
                }
            } else {
                // The missing tag takes the top-left corner that the green check uses for owned
                // cards.
                Badge(
                    stringResource(R.string.reserved_missing_tag), PortalColors.red,
                    Modifier.align(Alignment.TopStart).padding(4.dp),
                    textColor = PortalColors.text,
                )
            }
            WishStar(
                name = dto.name,
                modifier = Modifier.align(Alignment.BottomEnd),
            )
            // The selection check sits in the centre, so it does not cover the owned badges in the
            // top corners.
            if (selected) {
                Badge("✓", PortalColors.accent, Modifier.align(Alignment.Center))
            }
        }
        // The label reads, for example, "#123 Name"; long names are cut to one line with an
        // ellipsis.
        Text(
            "#${dto.collectorNumber} ${dto.name}",
            fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Modal sheet with the details of one card of the set.
 */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SetCardDetailSheet(
    dto: SetCardDto,
    setCode: String,
    urls: ImageUrls,
    onDismiss: () -> Unit,
) {
    // Taken from the composition here because the Cardmarket button's click handler cannot read
    // composition locals.
    val uriHandler = LocalUriHandler.current
    val wishUnlocked = isUnlocked()
    val rowKey = dto.collectorNumber
    // Reset when the card shown changes.
    val setCardAdded = remember(rowKey) { mutableStateOf(false) }
    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-open step.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // The sheet's ColumnScope is passed on so detailSheetBody can run its content inside it.
        detailSheetBody(dto, uriHandler, wishUnlocked, setCode, urls, setCardAdded, this)
    }
}

private fun addCollectorNumbers(
    collectorNumbers: Set<String>,
    selected: MutableState<Set<String>>,
) {
    // Adds to the selection without removing anything; numbers already picked stay picked once.
    selected.value = selected.value + collectorNumbers
}

/**
 * Reads the flag that the Cardmarket button sets.
 */
private fun readSheetFlag(added: MutableState<Boolean>): Boolean = added.value

/**
 * Used by the Cardmarket button to mark that the link was opened.
 */
private fun writeSheetFlag(
    added: MutableState<Boolean>,
    value: Boolean,
) { added.value = value }

/** The detail sheet's content: picture, facts, wish star, the Cardmarket link and the editor. */
@Composable
private fun detailSheetBody(
    dto: SetCardDto,
    uriHandler: UriHandler,
    wishUnlocked: Boolean,
    setCode: String,
    urls: ImageUrls,
    added: MutableState<Boolean>,
    sheet: ColumnScope,
) = with(sheet) {
    // The content scrolls because the image, facts and editor can be taller than the sheet; the
    // bottom padding keeps the last control clear of the sheet's edge.
    Column(
        Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Uses the NORMAL image size, while grid tiles use SMALL, at 72% of the sheet width and
        // centred.
        CardImage(urls.card(dto.imageId, ImageUrls.Size.NORMAL), dto.name, Modifier.fillMaxWidth(0.72f).align(Alignment.CenterHorizontally))
        Text(dto.name, style = MaterialTheme.typography.titleLarge)
        // Cards with an empty type line get no empty text row.
        if (dto.typeLine.isNotEmpty()) Text(dto.typeLine, color = PortalColors.textDim)
        Fact(stringResource(R.string.eo_number), "${SetCode.display(setCode)} #${dto.collectorNumber}")
        Fact(stringResource(R.string.detail_rarity), rarityLabel(dto.rarity))
        // The regular and foil market prices are both formatted by Format.eur.
        Fact(stringResource(R.string.eo_market), Format.eur(dto.priceEur))
        Fact(stringResource(R.string.eo_market_foil), Format.eur(dto.priceEurFoil))
        // The labelled wish star is shown only when the unlock check passes; grid tiles always
        // show their own star.
        if (wishUnlocked) WishStar(dto.name, label = stringResource(R.string.detail_wishlist))
        if (dto.cardmarketUri.isNotEmpty()) {
            // The flag is set before the link opens, so it is already true when the sheet
            // recomposes.
            TextButton(onClick = { writeSheetFlag(added, true); uriHandler.openUri(dto.cardmarketUri) }) {
                Text(stringResource(R.string.eo_view_cardmarket))
            }
        }
        HorizontalDivider()
        // The editor sits under the divider and gets the set code it needs for its add calls.
        SetCardEditor(dto, setCode)
    }
}

/** Enters selection mode and toggles the card [collNum]. */
internal fun toggleCard(collNum: String, selecting: MutableState<Boolean>, selected: MutableState<Set<String>>): () -> Unit = {
    selecting.value = true
    selected.value = if (collNum in selected.value) selected.value - collNum else selected.value + collNum
}

/** A tap: toggles while selecting (owned cards only, through [toggle]), otherwise opens the card. */
internal fun openCard(
    card: SetCardDto,
    toggle: () -> Unit,
    collNum: String,
    selecting: MutableState<Boolean>,
    opened: MutableState<SetCardDto?>,
): () -> Unit = {
    if (!selecting.value) opened.value = card
    else if (card.owned != null && collNum.isNotEmpty()) toggle()
}

// ---------------------------------------------------------------------------
// Detail: owned copies + add + Cardmarket + inline edit
// ---------------------------------------------------------------------------


@Composable
private fun SetCardEditor(dto: SetCardDto, setCode: String) {
    // Each editor takes its own container and scope, so its writes are tied to the sheet's
    // lifetime.
    val container = appContainer()
    val scope = rememberCoroutineScope()
    val resources = LocalResources.current

    // Saving, error and binder list are kept as state objects rather than delegates so
    // setCardEditorWrite and setCardEditorLoadBinders can be handed them directly.
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState
    // Keyed on the collector number, so a notice about one card is cleared when the sheet shows
    // another; savingState is not keyed and stays as it was.
    val errorState = remember(dto.collectorNumber) { mutableStateOf<String?>(null) }
    val error by errorState
    // The owned row whose binder is being changed; while it is non-null, the move dialog is shown.
    var editing by remember { mutableStateOf<VariantDto?>(null) }
    var pickerOpen by remember { mutableStateOf(false) }
    val editBindersState = remember { mutableStateOf<List<BinderDto>>(emptyList()) }
    val editBinders by editBindersState
    // The language and finish for a new copy survive activity recreation, starting from "en" and
    // "normal".
    var language by rememberSaveable { mutableStateOf("en") }
    var finish by rememberSaveable { mutableStateOf("normal") }
    // An empty name means no binder; the target button then shows the no-binder label.
    var target by remember { mutableStateOf(BinderTarget("")) }
    // Resolved during composition so the click handlers below can use the text without a Resources
    // call.
    val volatile = stringResource(R.string.detail_edit_volatile)

    val owned = dto.owned
    // Cards not owned show only this line above the add controls; there are no rows to edit.
    if (owned == null) {
        Text(stringResource(R.string.eo_missing_card), color = PortalColors.textDim)
    } else {
        Text(stringResource(R.string.eo_in_collection, owned.copies), style = MaterialTheme.typography.titleSmall)
        // Rows are listed by language, then by finish, so rows of one language stay together.
        owned.rows.sortedWith(compareBy({ it.language }, { it.foil })).forEach { row ->
            Column(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // An empty language code is shown as "?" next to its flag.
                    Text("${Language.flag(row.language)} ${row.language.ifEmpty { "?" }.uppercase()}")
                    // A badge appears only for finishes other than "normal", such as "foil" or
                    // "etched"; an empty finish gets none.
                    if (row.foil.isNotEmpty() && row.foil != "normal") {
                        Badge(row.foil, PortalColors.accent2, textColor = PortalColors.text)
                    }
                    Text(Condition.label(row.condition), Modifier.weight(1f), color = PortalColors.textDim)
                    Text("\u00D7${row.quantity}")
                }
                // Joins the binder name and the app-origin label with a middle dot. For example,
                // "Blue · " plus the app label, or just the binder name when the row came from
                // elsewhere; with neither, the line is skipped.
                val origin = listOfNotNull(
                    row.binderName.ifEmpty { null },
                    if (row.origin == "app") stringResource(R.string.detail_origin_app) else null,
                ).joinToString(" \u00B7 ")
                if (origin.isNotEmpty()) {
                    Text(origin, color = PortalColors.textDim, fontSize = 12.sp)
                }
                // Rows with id 0 get no edit buttons, since each button needs the row id to
                // address its write.
                if (row.id != 0L) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Minus lowers the quantity by one. On success, rows that came from csv
                        // show the volatile notice; other rows clear any notice.
                        TextButton(
                            onClick = {
                                setCardEditorWrite(scope, savingState, errorState, { container.collectionWrite.patch(row.id, RowPatchDto(quantityDelta = -1)) }) {
                                    if (row.origin == "csv") volatile else null
                                }
                            },
                            enabled = !saving,
                        ) { Text("-") }
                        // Plus passes the whole row to addOne, so the copy keeps that row's
                        // attributes; success clears the notice.
                        TextButton(onClick = {
                            setCardEditorWrite(scope, savingState, errorState, { container.collectionWrite.addOne(setCode, dto.collectorNumber, row) }) { null }
                        }, enabled = !saving) { Text("+") }
                        // Opens the move dialog at once while the binders load in the background;
                        // the dialog shows the current list until the load replaces it.
                        TextButton(
                            onClick = {
                                editing = row
                                setCardEditorLoadBinders(scope, container, editBindersState)
                            },
                            enabled = !saving,
                        ) { Text("\u2192") }
                    }
                }
            }
        }
    }

    HorizontalDivider()
    Text(stringResource(R.string.eo_add_title), style = MaterialTheme.typography.titleSmall)

    // Tapping a code sets the language of the next added copy; the row itself marks no choice.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items(ADD_LANGUAGES) { code ->
            TextButton(onClick = { language = code }) { Text(code) }
        }
    }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items(ADD_FINISHES) { opt ->
            TextButton(onClick = { finish = opt }) { Text(opt) }
        }
    }
    // The target button opens the binder picker for the next added copy and reloads the binder
    // list at the same time.
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(
            onClick = {
                pickerOpen = true
                setCardEditorLoadBinders(scope, container, editBindersState)
            },
            modifier = Modifier.weight(1f),
        ) {
            Text(
                stringResource(
                    R.string.eo_add_binder,
                    target.name.ifEmpty { stringResource(R.string.cards_move_no_binder) },
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Adds one copy with the chosen finish, language and target; the empty string goes in as
        // the fourth argument. On success, the volatile notice is shown if any existing row of the
        // card came from csv.
        Button(
            onClick = {
                setCardEditorWrite(scope, savingState, errorState, {
                    container.collectionWrite.addCopy(setCode, dto.collectorNumber, finish, language, "", target)
                }) {
                    if (dto.owned?.rows?.any { it.origin == "csv" } == true) {
                        resources.getString(R.string.detail_edit_volatile)
                    } else {
                        null
                    }
                }
            },
            enabled = !saving,
        ) { Text(stringResource(R.string.eo_add_button)) }
    }
    // This line holds both failure messages and success notices, since setCardEditorWrite writes
    // both to the same state.
    error?.let {
        Text(it, color = PortalColors.accent, fontSize = 12.sp)
    }

    // Starts from the row's current binder; picking one closes the dialog, patches the row's
    // binder name and type, and always shows the volatile notice on success.
    editing?.let { row ->
        BinderPickerDialog(
            binders = editBinders,
            current = BinderTarget(row.binderName, row.binderType),
            onPick = { picked ->
                editing = null
                setCardEditorWrite(scope, savingState, errorState, {
                    container.collectionWrite.patch(row.id, RowPatchDto(binderName = picked.name, binderType = picked.type))
                }) { volatile }
            },
            onDismiss = { editing = null },
            sets = listOf(setCode),
        )
    }

    // Target binder for a new owned copy in this collection.
    if (pickerOpen) {
        // Picking here only changes the local target; nothing is written until the add button is
        // pressed.
        BinderPickerDialog(
            binders = editBinders,
            current = target,
            onPick = {
                pickerOpen = false
                target = it
            },
            onDismiss = { pickerOpen = false },
            sets = listOf(setCode),
        )
    }
}
// Loads the user's binders for the editor; a failed call leaves the current list unchanged.
private fun setCardEditorLoadBinders(
    scope: CoroutineScope,
    c: AppContainer,
    binders: MutableState<List<BinderDto>>,
): Job = scope.launch {
    (safeCall { c.api.binders() } as? ApiResult.Success)?.let {
        // Replaces the whole list on success only; any other result keeps the list already shown.
        binders.value = it.data
    }
}

// Runs one write at a time and shows its outcome in the notice.
private fun setCardEditorWrite(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    notice: MutableState<String?>,
    block: suspend () -> ApiResult<*>,
    ok: () -> String?,
) {
    // busy is set before the coroutine starts, so a second tap in the same frame returns here and
    // does nothing; it is cleared only after the write's result arrives.
    if (busy.value) return
    busy.value = true
    scope.launch {
        // On success, ok() decides the notice, and its null clears an earlier error. An HTTP error
        // shows its message. A network error shows the exception message, or the exception's class
        // name when that message is null.
        notice.value = when (val r = block()) {
            is ApiResult.Success -> ok()
            is ApiResult.HttpError -> r.message
            is ApiResult.NetworkError -> r.cause.message ?: r.cause.javaClass.simpleName
        }
        // Re-enables every button that takes enabled = !saving.
        busy.value = false
    }
}

/**
 * One label and value line of the detail sheet; the fixed 150dp label column lines up the values
 * of every Fact.
 */
@Composable
private fun Fact(label: String, value: String) {
    Row(
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = PortalColors.textDim, modifier = Modifier.width(150.dp))
        Text(value, fontWeight = FontWeight.Medium)
    }
}

/** The click of a filter chip: sets [filter] to [code]. */
internal fun selectFilter(code: String, filter: MutableState<String>): () -> Unit = { filter.value = code }

/** A filter chip's label: how many cards the chip stands for. */
@Composable
internal fun SetCardsFilterLabel(count: Int) {
    // Format.count decides how the number is written on the chip.
    Text(Format.count(count))
}
