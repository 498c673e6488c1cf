package net.torretia.mtgportal.feature.collection

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.di.AppContainer

/**
 * Pick (or create) the binder a card is added to. Offers a choice of binders, lists and decks
 * plus a "create new" option (name + binder/list type).
 *
 * When [sets] is provided, binders are ranked by how many of those sets they already contain
 * and shown first under their own section; binders holding zero of the prints are not
 * suggested.
 */

/** Rank [binders] for a card with [sets]: binders holding any of those prints, best first
 *  (paired with the count), case-insensitively by name on ties. `binderSets` maps
 *  binder name → (set code → count); lists / decks / empty names / zero-hit binders are dropped. */
fun binderSuggestions(
    binders: List<BinderDto>,
    binderSets: Map<String, Map<String, Int>>,
    sets: Collection<String>,
): List<Pair<BinderDto, Int>> {
    // Codes are uppercased, blanks dropped and duplicates merged, so ["mh2", "MH2", ""] becomes
    // {"MH2"} and a repeated set is counted once.
    val upper = sets.map { it.uppercase() }.filter { it.isNotEmpty() }.toSet()
    // With no usable set codes every binder would score zero, so skip the scan.
    if (upper.isEmpty()) return emptyList()
    return binders
        .filter { it.name.isNotEmpty() && it.type.lowercase() !in setOf("list", "deck") }
        .map { dto ->
            val counts = binderSets[dto.name].orEmpty()
            // Score is the sum over the requested sets. For {"MH2"} and counts {"MH2": 3, "NEO":
            // 1} the score is 3. A binder missing from binderSets scores 0 and is dropped below.
            dto to upper.sumOf { counts[it] ?: 0 }
        }
        .filter { it.second > 0 }
        .sortedWith(compareByDescending<Pair<BinderDto, Int>> { it.second }.thenBy { it.first.name.lowercase() })
}

@Composable
fun BinderPickerDialog(
    binders: List<BinderDto>,
    current: BinderTarget,
    onPick: (BinderTarget) -> Unit,
    onDismiss: () -> Unit,
    sets: Collection<String> = emptyList(),
) {
    val container = appContainer()

    // Per-binder set contents, loaded only when ranking by set.
    val binderSets = remember { mutableStateOf<Map<String, Map<String, Int>>>(emptyMap()) }
    // Keyed on emptiness only, so the load runs again when sets switches between empty and
    // non-empty, not when its contents change.
    LaunchedEffect(sets.isNotEmpty()) {
        // On switching to empty, the earlier map is kept. No suggestions appear, because
        // binderSuggestions returns nothing for empty sets.
        if (sets.isEmpty()) return@LaunchedEffect
        (safeCall { loadBinderSets(container) } as? ApiResult.Success)?.let { binderSets.value = it.data }
    }
    // Until the load succeeds the map is empty, so no Suggested section appears. A failed load
    // leaves it that way.
    val suggestions = binderSuggestions(binders, binderSets.value, sets)
    val suggestedNames = suggestions.map { it.first.name }.toSet()

    var name by remember { mutableStateOf("") }
    var filter by remember { mutableStateOf("") }
    var type by remember { mutableStateOf("binder") }
    // The match is case-insensitive on the trimmed name. On confirm an existing entry is reused
    // with its stored name and type, and the type chip is ignored.
    val exists = binders.firstOrNull { it.name.equals(name.trim(), true) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onPick(exists?.let { BinderTarget(it.name, it.type) } ?: BinderTarget(name.trim(), type))
                },
                enabled = name.isNotBlank(),
                content = ComposableSingletonsBinderPicker.newBinderOkLabel,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsBinderPicker.cancelLabel) },
        title = ComposableSingletonsBinderPicker.titleText,
        text = {
            LazyColumn {
                // Search to narrow a long binder list.
                if (binders.size > 8) item {
                    OutlinedTextField(
                        value = filter, onValueChange = { filter = it },
                        placeholder = ComposableSingletonsBinderPicker.filterPlaceholder,
                        singleLine = true, modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
                    )
                }
                // Smart-add suggestions — binders that already hold this card's set.
                val visibleChips = suggestions.filter { (b, _) -> b.name.contains(filter.trim(), true) }
                if (visibleChips.isNotEmpty()) {
                    item(content = ComposableSingletonsBinderPicker.suggestedHeader)
                    // The "s|" prefix keeps these keys apart from the "type|name" keys of the
                    // grouped rows, because LazyColumn keys must be unique.
                    items(visibleChips, key = { "s|${it.first.name}" }) { (b, _) ->
                        BinderRow(b, onPick, current)
                    }
                }
                // Explicit opt-out: add with no binder at all.
                if (filter.isBlank()) item {
                    // An empty BinderTarget name means no binder, and the tick shows when the
                    // current target has no name.
                    ListItem(
                        headlineContent = ComposableSingletonsBinderPicker.noBinderText,
                        modifier = Modifier.clickable { onPick(BinderTarget("")) },
                        trailingContent = { if (current.name.isEmpty()) Text("✓") },
                    )
                }
                // Only these three exact, case-sensitive type strings are listed. Entries of any
                // other type appear here in no group.
                listOf("binder" to R.string.nav_binders, "list" to R.string.nav_lists, "deck" to R.string.nav_decks)
                    .forEach { (t, labelRes) ->
                        // Suggested binders are shown once under Suggested, not duplicated below.
                        val group = binders.filter {
                            it.type == t && it.name.isNotEmpty() && it.name !in suggestedNames &&
                                it.name.contains(filter.trim(), true)
                        }
                        if (group.isNotEmpty()) {
                            item {
                                Text(
                                    stringResource(labelRes),
                                    Modifier.padding(top = 8.dp),
                                    style = MaterialTheme.typography.labelLarge,
                                )
                            }
                            // The keys stay unique only while names are unique within a type.
                            items(group, key = { "$t|${it.name}" }) { b -> BinderRow(b, onPick, current) }
                        }
                    }
                item {
                    Text(
                        stringResource(R.string.scan_add_new_binder),
                        Modifier.padding(top = 12.dp),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    OutlinedTextField(
                        value = name, onValueChange = { name = it },
                        singleLine = true, modifier = Modifier.fillMaxWidth(),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        FilterChip(
                            selected = type == "binder",
                            onClick = { type = "binder" },
                            label = ComposableSingletonsBinderPicker.bindersLabel,
                        )
                        // A new entry can only be a binder or a list. Decks are not offered.
                        FilterChip(
                            selected = type == "list",
                            onClick = { type = "list" },
                            label = ComposableSingletonsBinderPicker.listsLabel,
                        )
                    }
                    // This warns that confirming will reuse the existing entry rather than create
                    // one.
                    if (exists != null)
                        Text(
                            stringResource(R.string.scan_add_exists),
                            style = MaterialTheme.typography.bodySmall,
                        )
                }
            }
        },
    )
}

/** One binder of the picker; a tick marks the [current] target. */
@Composable
fun BinderRow(b: BinderDto, onPick: (BinderTarget) -> Unit, current: BinderTarget) {
    ListItem(
        headlineContent = { Text(b.name) },
        supportingContent = { Text(stringResource(R.string.binders_cards, Format.count(b.total)), color = PortalColors.textDim) },
        modifier = Modifier.clickable { onPick(BinderTarget(b.name, b.type)) },
        trailingContent = { if (current.name == b.name) Text("✓") },
    )
}

/** Per binder, the set codes it holds and how many cards of each. */
suspend fun loadBinderSets(c: AppContainer): Map<String, Map<String, Int>> = c.api.binderSets()
