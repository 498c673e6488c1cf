package net.torretia.mtgportal.feature.editions

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.BatchAddItem
import net.torretia.mtgportal.core.data.BatchAddResult
import net.torretia.mtgportal.core.data.BinderScope
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.SetCardDto
import net.torretia.mtgportal.core.network.userMessage
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.ErrorRetry
import net.torretia.mtgportal.core.ui.components.isUnlocked
import net.torretia.mtgportal.di.AppContainer
import net.torretia.mtgportal.feature.cards.SelectionBar
import net.torretia.mtgportal.feature.collection.BinderPickerDialog

private val ADD_LANGUAGES = listOf("en", "de", "fr", "it", "es", "pt", "ja", "ko", "ru", "zhs", "zht")
private val ADD_FINISHES = listOf("normal", "foil", "etched")

/** Cards of one set with the ownership overlay, filters and multi-select add-to-binder. */
@Composable
fun SetCardsScreen(code: String) {
    val container = appContainer()
    val factory = viewModelFactory { initializer { SetCardsViewModel(container, code) } }
    val vm: SetCardsViewModel = viewModel(factory = factory)
    val state by vm.state.collectAsStateWithLifecycle()
    val baseUrl by container.config.imageUrls.collectAsStateWithLifecycle()
    val ownershipFilter = rememberSaveable { mutableStateOf("all") }
    val rarityFilter = rememberSaveable { mutableStateOf("") }
    var detailNumber by remember { mutableStateOf<String?>(null) }

    // Multi-select lives here, above the cards/loading branches.
    val premium = isUnlocked()
    // These use remember, not rememberSaveable, so the selection and picker state are lost on
    // configuration change, while the two filters survive.
    val selected = remember { mutableStateOf<Set<String>>(emptySet()) }
    val selectionMode = remember { mutableStateOf(false) }
    val pickerOpen = remember { mutableStateOf(false) }
    val allRowsSelected = remember { mutableStateOf(false) }
    val binders = remember { mutableStateOf<List<BinderDto>>(emptyList()) }
    val scope = rememberCoroutineScope()
    val snackbarContext = LocalContext.current
    val res = LocalResources.current

    val cards = state.cards
    // This is empty while loading or after an error. The picker callback and the detail sheet read
    // it, so they see no cards in those states.
    val allCards = (cards as? ApiResult.Success<List<SetCardDto>>)?.data ?: emptyList()
    when (cards) {
        null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        is ApiResult.Success -> {
            // Gets the full list and the rarity filter but not the ownership filter, so the stats
            // don't change with "owned" or "missing".
            val collected = overlayStats(cards.data, rarityFilter.value)
            val visible = cards.data.filter { c ->
                val rf = rarityFilter.value
                // Rarity is lowercased before comparing, so the filter value must be lowercase to
                // match.
                if (rf.isNotEmpty() && c.rarity.lowercase() != rf) return@filter false
                when (ownershipFilter.value) {
                    "owned" -> c.owned != null
                    "missing" -> c.owned == null
                    else -> true
                }
            }
            val fullSpan: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(100.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    item(span = fullSpan) {
                        OverlayHeader(
                            stats = collected,
                            shown = visible.size,
                            total = cards.data.size,
                            ownership = ownershipFilter.value,
                            onOwnership = { ownershipFilter.value = it },
                            rarityCode = rarityFilter.value,
                            onRarity = { rarityFilter.value = it },
                        )
                    }
                    // Collector numbers serve as grid keys; LazyVerticalGrid throws if two items
                    // share a key.
                    items(visible, key = { it.collectorNumber }) { card ->
                        val total = card.owned?.rows?.sumOf { it.quantity } ?: 0
                        CardGridItem(
                            card = card,
                            imageUrl = card.images?.bestCropUrl()
                                ?: cardImageUrl(baseUrl, setCode = code, collectorNumber = card.collectorNumber, version = "normal"),
                            overlayHint = when {
                                total == 1 -> "1 copy"
                                total > 1 -> "$total copies"
                                else -> null
                            },
                            onClick = {
                                if (premium && selectionMode.value) {
                                    // In selection mode only owned cards toggle. A tap on an
                                    // unowned card does nothing; it does not open the detail sheet
                                    // either.
                                    if (card.owned != null) {
                                        val current = selected.value
                                        selected.value = if (card.collectorNumber in current) {
                                            current - card.collectorNumber
                                        } else {
                                            current + card.collectorNumber
                                        }
                                    }
                                } else {
                                    detailNumber = card.collectorNumber
                                }
                            },
                            onLongClick = {
                                if (premium && card.owned != null) {
                                    selectionMode.value = true
                                    // A long press always adds the card and never removes it, even
                                    // if it is already selected.
                                    selected.value = selected.value + card.collectorNumber
                                }
                            },
                            selectable = premium && selectionMode.value && card.owned != null,
                            selected = selected.value.contains(card.collectorNumber),
                        )
                    }
                }
                if (selectionMode.value) {
                    // The selection is matched against every loaded card, not just the visible
                    // ones, so cards hidden by a filter still count toward the bar and the batch
                    // add.
                    val selectedCards = allCards.filter { selected.value.contains(it.collectorNumber) }
                    // Counts every copy of every selected card, e.g. rows of 2 and 3 give 5.
                    val copies = selectedCards.flatMap { it.owned?.rows ?: emptyList() }.sumOf { it.quantity }
                    val ownedVisibleNumbers = visible.filter { it.owned != null }.map { it.collectorNumber }.toSet()
                    // The isNotEmpty check is needed because containsAll of an empty set is always
                    // true, which would otherwise show "all picked" when no owned card is visible.
                    val allOwnedPicked = ownedVisibleNumbers.isNotEmpty() && selected.value.containsAll(ownedVisibleNumbers)
                    SelectionBar(
                        selected.value.size,
                        copies,
                        allRowsSelected.value,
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

    if (pickerOpen.value) {
        BinderPickerDialog(
            binders.value,
            BinderTarget(""),
            { target ->
                scope.launch {
                    // Resolve the picked target to a concrete binder id.
                    val resolved = container.collectionRepo.resolveBinder(target)
                    // If the target can't be resolved, nothing is added and the selection is kept.
                    if (resolved == null) {
                        pickerOpen.value = false
                        Toast.makeText(snackbarContext, res.getString(R.string.collection_error_create_default), Toast.LENGTH_LONG).show()
                        return@launch
                    }

                    val selectedCards = allCards.filter { selected.value.contains(it.collectorNumber) }
                    // Each owned row becomes its own item. A card owned as 2 foil "en" and 1
                    // normal "de" yields two items with quantities 2 and 1. Cards with no owned
                    // data are skipped.
                    val addItems = selectedCards.mapNotNull { c ->
                        c.owned?.rows?.map { row ->
                            BatchAddItem(
                                setCode = code,
                                collectorNumber = c.collectorNumber,
                                finish = row.finish,
                                language = row.language,
                                quantity = row.quantity,
                            )
                        }
                    }.flatten()

                    val result = container.collectionRepo.addFromCollection(
                        binderId = BinderScope.binderId(resolved),
                        items = addItems,
                    )
                    // The picker closes on every outcome, but the selection is only cleared on
                    // Done. After Failed or Error it stays, so the user can retry.
                    pickerOpen.value = false
                    when (result) {
                        is BatchAddResult.Done -> {
                            Toast.makeText(
                                snackbarContext,
                                res.getQuantityString(R.plurals.set_cards_added_n_cards, result.count, result.count),
                                Toast.LENGTH_LONG,
                            ).show()
                            selected.value = emptySet()
                            selectionMode.value = false
                        }
                        is BatchAddResult.Failed -> {
                            Toast.makeText(snackbarContext, result.message, Toast.LENGTH_LONG).show()
                        }
                        is BatchAddResult.Error -> {
                            Toast.makeText(snackbarContext, result.error.userMessage(res), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            },
            { pickerOpen.value = false },
            listOf(code),
        )
    }
    detailNumber?.let { num ->
        val card = allCards.firstOrNull { it.collectorNumber == num } ?: return@let
        SetCardDetailSheet(card, code, baseUrl) { detailNumber = null }
    }
}

/** Loads the binders and opens the picker only when there is at least one. */
private fun startAddToBinder(
    scope: CoroutineScope,
    pickerOpen: MutableState<Boolean>,
    container: AppContainer,
    binders: MutableState<List<BinderDto>>,
) {
    scope.launch {
        val fetched = (container.collectionRepo.binders() as? ApiResult.Success)?.data
        // A non-success result gives null here. Null or an empty list leaves the picker closed and
        // shows no message.
        if (!fetched.isNullOrEmpty()) {
            binders.value = fetched
            pickerOpen.value = true
        } else {
            pickerOpen.value = false
        }
    }
}

/** Selects the whole visible owned set, or clears the selection when it is already all picked. */
private fun toggleAll(
    visibleOwnedNumbers: Set<String>,
    selected: MutableState<Set<String>>,
) {
    // containsAll on an empty set is true, so with no visible owned cards this clears the
    // selection. Otherwise the selection is replaced, not merged: selected {1, 5} with visible
    // owned {1, 2} becomes {1, 2}, and 5 is dropped.
    if (selected.value.containsAll(visibleOwnedNumbers)) {
        selected.value = emptySet()
    } else {
        selected.value = visibleOwnedNumbers
    }
}
