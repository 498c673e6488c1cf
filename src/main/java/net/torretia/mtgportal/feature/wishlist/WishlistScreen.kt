/*
 * Renders the wishlist that WishlistViewModel loads, with a spinner until data arrives, a retry
 * view on HTTP or network errors, and a list once it succeeds. WishlistContent keeps the search
 * text, state filter, sort key, the name being added and the expanded row in rememberSaveable
 * state, then passes the items through filterWishlist on every recomposition. Each item is drawn
 * by WishlistRow, whose price, ownership and edit sections are separate composables. Edits go back
 * through callbacks to the view model. Add, edit and remove controls appear only when isUnlocked()
 * is true, while export is always offered.
 */
package net.torretia.mtgportal.feature.wishlist

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.model.Condition
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.WishlistDto
import net.torretia.mtgportal.core.network.dto.WishlistInputDto
import net.torretia.mtgportal.core.network.dto.WishlistItemDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.CardImage
import net.torretia.mtgportal.core.ui.components.ErrorRetry
import net.torretia.mtgportal.core.ui.components.HelpButton
import net.torretia.mtgportal.core.ui.components.StatGrid
import net.torretia.mtgportal.core.ui.components.isUnlocked
import net.torretia.mtgportal.core.ui.rememberSort
import net.torretia.mtgportal.core.ui.theme.PortalColors
import java.util.Locale

/**
 * Pairs each sort key handed to filterWishlist with its label resource. SortMenu looks up the
 * current key here, so every key that rememberSort can yield must appear in this list.
 */
private val SORTS = listOf(
    "default" to R.string.wl_sort_default,
    "price-desc" to R.string.wl_sort_price_desc,
    "price-asc" to R.string.wl_sort_price_asc,
    "change-asc" to R.string.wl_sort_change_asc,
    "name" to R.string.wl_sort_name,
    "added" to R.string.wl_sort_added,
)

@Composable
fun WishlistScreen() {
    val container = appContainer()
    // viewModel() returns the instance already held by the current ViewModelStoreOwner. The
    // initializer runs only when no instance exists yet, so the container is captured once per
    // owner.
    val vm: WishlistViewModel = viewModel(factory = viewModelFactory {
        initializer { WishlistViewModel(container) }
    })
    val state by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val res = LocalResources.current
    // Keyed on the message, so the effect restarts whenever it changes. Calling clearMessage sets
    // it back to null, which lets a later identical message count as a change and show again.
    LaunchedEffect(state.message) {
        state.message?.let {
            Toast.makeText(context, res.getString(R.string.wl_save_failed, it), Toast.LENGTH_LONG).show()
            vm.clearMessage()
        }
    }

    // A null result means the first load has not finished yet. Both error branches retry by
    // calling load() again.
    when (val result = state.data) {
        null -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        is ApiResult.HttpError -> ErrorRetry(result) { vm.load() }
        is ApiResult.NetworkError -> ErrorRetry(result) { vm.load() }
        is ApiResult.Success -> WishlistContent(result.data, state.exportText, vm)
    }
}

@Composable
private fun WishlistContent(dto: WishlistDto, exportText: String?, vm: WishlistViewModel) {
    // Image URL configuration is collected as state, so rows recompose with new URLs when the
    // config flow emits.
    val urls by appContainer().config.imageUrls.collectAsStateWithLifecycle()
    val unlocked = isUnlocked()
    val context = LocalContext.current
    var query by rememberSaveable { mutableStateOf("") }
    // Holds the active filter key, which is one of "all", "target", "upgrade" or "missing" from
    // the chips below. It shadows no screen state; it is local to this composable.
    var state by rememberSaveable { mutableStateOf("all") }
    var sortMode by rememberSort("wishlist", "default")
    var newName by rememberSaveable { mutableStateOf("") }
    // Holds the name of the single row whose edit fields are open, or null when none is open.
    // Because rows compare against one value, opening one row closes any other.
    var editingName by rememberSaveable { mutableStateOf<String?>(null) }

    // Runs on every recomposition, so typing, tapping a chip or picking a sort updates the list at
    // once without extra state.
    val shown = filterWishlist(dto.items, query, state, sortMode)
    val summary = dto.summary
    // Resolved here because stringResource is composable and cannot be called inside the
    // non-composable onText callback below.
    val empty = stringResource(R.string.wl_export_empty)

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            // The cost label gets a suffix only when some items lack a price. For example,
            // unpriced = 3 appends the wl_unpriced text formatted with 3 in parentheses, and 0
            // appends nothing.
            StatGrid(
                listOf(
                    summary.items.toString() to stringResource(R.string.wl_entries),
                    Format.eur(summary.value) to (stringResource(R.string.wl_total_cost) +
                            if (summary.unpriced > 0) " (" + stringResource(R.string.wl_unpriced, summary.unpriced) + ")" else ""),
                    summary.targetsMet.toString() to stringResource(R.string.wl_targets_met),
                    summary.upgrades.toString() to stringResource(R.string.wl_upgrades),
                    summary.days.toString() to stringResource(R.string.wl_days),
                ),
            )
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    query, { query = it }, Modifier.fillMaxWidth(),
                    placeholder = { Text("") }, singleLine = true,
                )
                val states = listOf(
                    "all" to R.string.wl_state_all,
                    "target" to R.string.wl_state_target,
                    "upgrade" to R.string.wl_state_upgrade,
                    "missing" to R.string.wl_state_missing,
                )
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(states.size) { i ->
                        val (value, label) = states[i]
                        FilterChip(
                            state == value, { state = value },
                            label = { Text(stringResource(label), fontSize = 12.sp) },
                        )
                    }
                }
                SortMenu(sortMode) { sortMode = it }

                if (unlocked) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        OutlinedTextField(
                            newName, { newName = it }, Modifier.weight(1f),
                            placeholder = { Text(stringResource(R.string.wl_add_name)) },
                            singleLine = true,
                        )
                        // Sends the name exactly as typed, without trimming, then clears the
                        // field. The button is disabled while the text is empty or only
                        // whitespace.
                        Button(
                            { vm.add(newName); newName = "" },
                            enabled = newName.isNotBlank(),
                        ) { Text(stringResource(R.string.wl_add)) }
                    }
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedButton({
                        // A null text means there was nothing to export and shows a short toast.
                        // Any other text goes to the clipboard. Errors arrive as ready-made
                        // strings and are shown in a long toast.
                        vm.export(
                            onText = { text ->
                                if (text == null) Toast.makeText(context, empty, Toast.LENGTH_SHORT).show()
                                else copyToClipboard(context, text)
                            },
                            onError = { Toast.makeText(context, it, Toast.LENGTH_LONG).show() },
                        )
                    }) { Text(stringResource(R.string.wl_export)) }
                    HelpButton(stringResource(R.string.wl_howto))
                }
                // exportText comes from view-model state, so the last export stays visible and
                // selectable until that state changes.
                if (exportText != null) {
                    Text(stringResource(R.string.wl_export_copied), color = PortalColors.textDim, fontSize = 12.sp)
                    SelectionContainer {
                        Text(
                            exportText,
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(6.dp))
                                .background(PortalColors.bgCard)
                                .padding(8.dp),
                            fontSize = 12.sp,
                        )
                    }
                }
                // The plural form is chosen by the total item count, while the arguments are shown
                // and total. For example, 3 of 10 items matching uses the quantity 10 and formats
                // 3 and 10.
                Text(
                    pluralStringResource(R.plurals.wl_result_count, dto.items.size, shown.size, dto.items.size),
                    color = PortalColors.textDim, fontSize = 13.sp,
                )
            }
        }

        // Tells an empty wishlist apart from a filter that hides every item.
        if (shown.isEmpty()) {
            item {
                Text(
                    stringResource(
                        if (dto.items.isEmpty()) R.string.wl_empty else R.string.wl_empty_filter,
                    ),
                    color = PortalColors.textDim,
                )
            }
        }
        // Rows are keyed by name, so names must be unique within shown, because LazyColumn rejects
        // duplicate keys. The key also keeps each row's remembered edit text attached to the right
        // item when sorting reorders it.
        items(shown.size, key = { shown[it].name }) { i ->
            WishlistRow(
                item = shown[i],
                images = urls,
                days = summary.days,
                unlocked = unlocked,
                editing = editingName == shown[i].name,
                onToggleEdit = {
                    editingName = if (editingName == shown[i].name) null else shown[i].name
                },
                onSave = { vm.save(it) },
                onRemove = { vm.remove(shown[i].name) },
            )
        }
    }
}

@Composable
private fun SortMenu(current: String, onPick: (String) -> Unit) {
    // Plain remember is used, so the menu closes after a configuration change.
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton({ open = true }) {
            // first() throws if current is not a key in SORTS.
            Text(stringResource(SORTS.first { it.first == current }.second))
        }
        DropdownMenu(open, { open = false }) {
            SORTS.forEach { (value, label) ->
                DropdownMenuItem(
                    { Text(stringResource(label)) },
                    onClick = { open = false; onPick(value) },
                )
            }
        }
    }
}

/**
 * Puts the text on the system clipboard as a plain-text clip labelled "Cardmarket", replacing the
 * current primary clip.
 */
private fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("Cardmarket", text))
}

/**
 * Draws one wishlist entry: its image, name, priority marks, price, ownership and Cardmarket link.
 * When unlocked, it adds edit and remove buttons and, if editing, the edit fields. All changes
 * leave through the callbacks.
 */
@Composable
internal fun WishlistRow(
    item: WishlistItemDto,
    images: ImageUrls,
    days: Int,
    unlocked: Boolean,
    editing: Boolean,
    onToggleEdit: () -> Unit,
    onSave: (WishlistInputDto) -> Unit,
    onRemove: () -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(
                if (item.targetMet) PortalColors.green.copy(alpha = 0.12f) else PortalColors.bgCard,
            )
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            Box(Modifier.width(64.dp), contentAlignment = Alignment.TopStart) {
                CardImage(images.card(item.imageId, ImageUrls.Size.SMALL), item.name)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Row {
                    Text(item.name, Modifier.weight(1f), fontWeight = FontWeight.Medium)
                    // Shows one "!" per priority level, so priority 2 renders " !!" and priority 0
                    // shows nothing.
                    if (item.priority > 0) {
                        Text(" " + "!".repeat(item.priority), color = PortalColors.red,
                            fontWeight = FontWeight.Bold)
                    }
                }
                PriceLine(item, days)
                OwnedLine(item)
                // An empty URI hides the link rather than opening nothing.
                if (item.cardmarketUri.isNotEmpty()) {
                    Text(
                        stringResource(R.string.cardmarket),
                        Modifier.clickable { uriHandler.openUri(item.cardmarketUri) },
                        color = PortalColors.accent, fontSize = 13.sp,
                    )
                }
            }
        }
        if (unlocked) {
            Row(verticalAlignment = Alignment.Top) {
                TextButton(onClick = onToggleEdit) {
                    Text(stringResource(if (editing) R.string.wl_done else R.string.wl_edit))
                }
                TextButton(onClick = onRemove) {
                    Text(stringResource(R.string.wl_remove), color = PortalColors.red)
                }
            }
            // Edit fields are placed only inside the unlocked branch, so editing = true has no
            // effect while locked.
            if (editing) EditFields(item, onSave)
        }
    }
}

@Composable
private fun PriceLine(dto: WishlistItemDto, days: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        when {
            dto.unknownToCatalog -> Text(
                stringResource(R.string.wl_unknown_name), color = PortalColors.red, fontSize = 13.sp,
            )
            dto.price == null -> Text(
                stringResource(R.string.wl_no_price), color = PortalColors.textDim, fontSize = 13.sp,
            )
            else -> {
                Text(
                    Format.eur(dto.price),
                    color = if (dto.targetMet) PortalColors.green else PortalColors.accent,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
                // Falls back to the set code when the set name is empty.
                val set = dto.priceSetName.ifEmpty { dto.priceSetCode }
                Text(
                    "$set #${dto.priceNumber}" + if (dto.pinned) " 📌" else "",
                    Modifier.weight(1f), color = PortalColors.textDim, fontSize = 12.sp,
                    maxLines = 1,
                )
            }
        }
        // A drop in price is coloured green and a rise red. A zero change or a null changePct
        // shows neither colour.
        dto.changePct?.let { change ->
            val color = when {
                change < 0 -> PortalColors.green
                change > 0 -> PortalColors.red
                else -> PortalColors.textDim
            }
            // Only positive values get an explicit "+", because format already adds "-" for
            // negatives. Locale.GERMANY gives a decimal comma, and "%%" prints a literal percent
            // sign. For example, 3.14 becomes "+3,1 %", -2.0 becomes "-2,0 %" and 0.0 becomes "0,0
            // %".
            Text(("+" .takeIf { change > 0 } ?: "") + "%.1f %%".format(Locale.GERMANY, change),
                color = color, fontSize = 12.sp)
        }
    }
    // days is both the plural quantity and the first format argument, followed by the older price.
    dto.priceThen?.let {
        Text(
            pluralStringResource(R.plurals.wl_days_ago, days, days, Format.eur(it)),
            color = PortalColors.textDim, fontSize = 11.sp,
        )
    }
}

/**
 * Shows "not owned" for a quantity of zero. Otherwise it shows the count, the best condition and,
 * when an upgrade is needed, an upgrade tag in accent colour, for example "2× <condition> ·
 * <upgrade tag>".
 */
@Composable
private fun OwnedLine(dto: WishlistItemDto) {
    if (dto.ownedQuantity == 0) {
        Text(stringResource(R.string.wl_not_owned), color = PortalColors.textDim, fontSize = 12.sp)
    } else {
        // An empty bestCondition uses the generic unknown-condition string instead of
        // Condition.label.
        val cond = dto.bestCondition.takeIf { it.isNotEmpty() }?.let(Condition::label)
            ?: stringResource(R.string.wl_unknown_condition)
        val upgrade = if (dto.needsUpgrade) " · " + stringResource(R.string.wl_upgrade_tag) else ""
        Text(
            "${dto.ownedQuantity}× $cond$upgrade",
            color = if (dto.needsUpgrade) PortalColors.accent else PortalColors.green,
            fontSize = 12.sp,
        )
    }
}

@Composable
private fun EditFields(dto: WishlistItemDto, onSave: (WishlistInputDto) -> Unit) {
    // A snapshot of the item as input. Every save copies it and changes a single field, so the
    // other fields are sent with their current stored values.
    val input = dto.toInput()

    // Keyed on name and target, so the text resets whenever the saved target changes or the row
    // shows another item. Locale.US keeps a dot separator, so 4.5 becomes "4.50".
    var minStr by remember(dto.name, dto.targetEur) {
        mutableStateOf(dto.targetEur?.let { "%.2f".format(Locale.US, it) } ?: "")
    }
    var note by remember(dto.name, dto.note) { mutableStateOf(dto.note) }
    val focus = LocalFocusManager.current
    // Pressing Done only clears focus. Saving happens in the onFocusChanged handlers that this
    // triggers.
    val done = KeyboardActions(onDone = { focus.clearFocus() })

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Maximum price, saved when the field loses focus.
        OutlinedTextField(
            minStr, { minStr = it },
            Modifier
                .fillMaxWidth()
                .onFocusChanged {
                    if (!it.isFocused) {
                        // Both comma and dot are accepted, so "4,5" and "4.5" each give 4.5. Blank
                        // or unparsable text gives null, which saves a cleared target when one was
                        // set.
                        val value = minStr.replace(',', '.').trim().toDoubleOrNull()
                        // Compares against the stored value, so blurring without a real change
                        // sends nothing.
                        if (value != dto.targetEur) onSave(input.copy(targetEur = value))
                    }
                },
            label = { Text(stringResource(R.string.wl_target)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
            keyboardActions = done, singleLine = true,
        )

        Text(stringResource(R.string.wl_min_condition), color = PortalColors.textDim, fontSize = 12.sp)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The leading empty string stands for no minimum condition and is drawn as a chip with
            // an empty label.
            val conditions = listOf("") + Condition.ORDER
            items(conditions.size) { i ->
                val c = conditions[i]
                FilterChip(
                    input.minCondition == c,
                    { if (input.minCondition != c) onSave(input.copy(minCondition = c)) },
                    label = { Text(if (c.isEmpty()) "" else Condition.label(c), fontSize = 12.sp) },
                )
            }
        }

        Text(stringResource(R.string.wl_priority), color = PortalColors.textDim, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Priority is limited to 0, 1 or 2, and re-selecting the current level sends nothing.
            listOf(0 to R.string.wl_prio_0, 1 to R.string.wl_prio_1, 2 to R.string.wl_prio_2)
                .forEach { (p, label) ->
                    FilterChip(
                        dto.priority == p,
                        { if (dto.priority != p) onSave(input.copy(priority = p)) },
                        label = { Text(stringResource(label), fontSize = 12.sp) },
                    )
                }
        }

        OutlinedTextField(
            note, { note = it },
            Modifier
                .fillMaxWidth()
                .onFocusChanged {
                    // The note is saved on blur only when it differs from the stored note. The
                    // remember key on dto.note then reloads the field from the saved value.
                    if (!it.isFocused && note != dto.note) onSave(input.copy(note = note))
                },
            label = { Text(stringResource(R.string.wl_note)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = done, singleLine = true,
        )
    }
}
