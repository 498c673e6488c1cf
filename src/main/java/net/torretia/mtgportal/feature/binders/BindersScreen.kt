/*
 * Shows the binders, lists or decks of one type, using the result loaded by BindersViewModel. It
 * has a spinner, error-retry and success states. On success it filters the entries to the
 * requested type and shows a counted LazyColumn of rows; in the binders view an optional unfiled
 * row follows them. A row opens on tap, renames on long press and deletes on an end-to-start
 * swipe. Every write path is gated by canWrite. The screen flags showCreate and renaming open the
 * two private dialogs, which pass their results back to vm.create and vm.rename.
 */
package net.torretia.mtgportal.feature.binders

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.AuthState
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.NoteIcon
import net.torretia.mtgportal.core.ui.components.ErrorRetry
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.feature.cards.NO_BINDER

/**
 * Renders entries whose type matches the type argument, ignoring case. onOpen receives either the
 * tapped entry's name or NO_BINDER for the unfiled row.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun BindersScreen(type: String, onOpen: (String) -> Unit) {
    val container = appContainer()
    // The initializer builds the view model from the app container; viewModel() reuses a cached
    // instance for the same owner, so the factory only runs when none exists yet.
    val vm: BindersViewModel = viewModel(factory = viewModelFactory { initializer { BindersViewModel(container) } })
    // A null value means nothing has loaded yet, and the spinner branch is shown.
    val data by vm.state.collectAsStateWithLifecycle()
    // When non-null, this is shown as an accent line just under the count header.
    val actionMessage by vm.message.collectAsStateWithLifecycle()
    val auth by container.auth.state.collectAsStateWithLifecycle()
    // Any other auth state makes the screen read-only: no swipe delete, no long-press rename and
    // no create button.
    val canWrite = auth == AuthState.Open || auth == AuthState.Unlocked

    var showCreate by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf<BinderDto?>(null) }
    // These strings are resolved here because stringResource can only be called during
    // composition, not inside the click and swipe callbacks that use them.
    val created = stringResource(R.string.binders_created)
    val deleted = stringResource(R.string.binders_deleted)
    val renameVolatile = stringResource(R.string.binders_rename_volatile)

    Box(Modifier.fillMaxSize()) {
        when (val r = data) {
            null -> Column(Modifier.fillMaxSize().padding(24.dp)) { CircularProgressIndicator() }
            is ApiResult.HttpError -> ErrorRetry(r) { vm.load() }
            is ApiResult.NetworkError -> ErrorRetry(r) { vm.load() }
            is ApiResult.Success -> {
                // Local filter, case-insensitive.
                val list = r.data.filter { it.type.equals(type, ignoreCase = true) && it.name.isNotEmpty() }
                // The "No binder" entry (empty name / unfiled) exists only in the binders view,
                // and only when it holds something.
                val loose = if (type == "binder") r.data.firstOrNull { it.name.isEmpty() && it.total > 0 } else null
                // The 96dp bottom padding keeps the last row clear of the floating create button.
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 96.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    item {
                        Text(
                            pluralStringResource(if (type == "list") R.plurals.binders_count_list else R.plurals.binders_count_binder, list.size, list.size),
                            color = PortalColors.textDim,
                        )
                    }
                    actionMessage?.let { msg -> item { Text(msg, color = PortalColors.accent, fontSize = 13.sp) } }
                    // The empty state appears only when there are no named entries and no unfiled
                    // entry with cards.
                    if (list.isEmpty() && loose == null) item(content = BindersScreenSingletons.emptyState)
                    // The name is the row key.
                    items(list, key = { it.name }) { dto ->
                        val dismiss = rememberSwipeToDismissBoxState(confirmValueChange = {
                            if (it == SwipeToDismissBoxValue.EndToStart) { vm.delete(dto.name, deleted); true } else false
                        })
                        // Start-to-end swipes are always off and end-to-start swipes need
                        // canWrite. The background is the red strip with the delete icon aligned
                        // to the end.
                        SwipeToDismissBox(
                            state = dismiss,
                            enableDismissFromStartToEnd = false,
                            enableDismissFromEndToStart = canWrite,
                            backgroundContent = {
                                Box(
                                    Modifier.fillMaxSize().padding(vertical = 4.dp)
                                        .background(Color(0xFF7A2E1E), RoundedCornerShape(10.dp))
                                        .padding(end = 18.dp),
                                    contentAlignment = Alignment.CenterEnd,
                                ) { Icon(Icons.Rounded.Delete, null, tint = Color.White) }
                            },
                        ) {
                            // A long press sets renaming only when canWrite is true, and that
                            // non-null value makes RenameDialog appear below.
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(10.dp))
                                    .border(1.dp, PortalColors.border, RoundedCornerShape(10.dp))
                                    .combinedClickable(onClick = { onOpen(dto.name) }, onLongClick = { if (canWrite) renaming = dto })
                                    .padding(14.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                // The name shares a row with NoteIcon, which receives the entry's
                                // name and note.
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(dto.name, style = MaterialTheme.typography.titleMedium)
                                    NoteIcon(dto.name, dto.note, Modifier.padding(start = 4.dp))
                                }
                                // The weight on the card count pushes the market value to the
                                // row's end.
                                Row {
                                    Text(
                                        stringResource(R.string.binders_cards, Format.count(dto.total)),
                                        modifier = Modifier.weight(1f),
                                        color = PortalColors.textDim,
                                        fontSize = 13.sp,
                                    )
                                    Text(Format.eur(dto.marketValue), color = PortalColors.accent, fontSize = 13.sp)
                                }
                            }
                        }
                    }
                    // The unfiled row has no swipe or long press, so it cannot be deleted or
                    // renamed here; tapping opens it through NO_BINDER.
                    if (loose != null) {
                        // This key starts with a NUL character, which keeps it apart from the name
                        // keys of ordinary entries.
                        item(key = "\u0000loose") {
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(10.dp))
                                    .border(1.dp, PortalColors.border, RoundedCornerShape(10.dp))
                                    .clickable { onOpen(NO_BINDER) }
                                    .padding(14.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                // A fixed label stands in for the title because this entry's own
                                // name is empty.
                                Text(stringResource(R.string.binder_none), style = MaterialTheme.typography.titleMedium)
                                Row {
                                    Text(
                                        stringResource(R.string.binders_cards, Format.count(loose.total)),
                                        modifier = Modifier.weight(1f),
                                        color = PortalColors.textDim,
                                        fontSize = 13.sp,
                                    )
                                    // Total and value come from the unfiled entry itself, using
                                    // the same formatters as the named rows.
                                    Text(Format.eur(loose.marketValue), color = PortalColors.accent, fontSize = 13.sp)
                                }
                            }
                        }
                    }
                }
            }
        }
        // The create button is drawn last inside the Box, so it floats above the list.
        if (canWrite) {
            FloatingActionButton(
                onClick = { showCreate = true },
                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
                containerColor = PortalColors.accent,
                content = BindersScreenSingletons.addIcon,
            )
        }
    }

    if (showCreate) {
        // Names are checked against the full unfiltered result, across all types and including the
        // empty-named entry. If the data is not a Success, the list is empty and no clash is
        // flagged.
        val existing = (data as? ApiResult.Success)?.data.orEmpty()
        CreateDialog(
            type = type,
            existing = existing,
            onDismiss = { showCreate = false },
            onCreate = { name -> showCreate = false; vm.create(name, type, created.format(name)) },
        )
    }
    // A non-null renaming value keeps the dialog shown; both callbacks clear it, and onRename does
    // so before calling vm.rename with the old name.
    renaming?.let { dto ->
        RenameDialog(
            dto = dto,
            onDismiss = { renaming = null },
            onRename = { newName, newType -> renaming = null; vm.rename(dto.name, newName, newType, renameVolatile) },
        )
    }
}

/**
 * Holds its own text state and reports only a trimmed, non-blank name that is not already taken.
 */
@Composable
private fun CreateDialog(type: String, existing: List<BinderDto>, onDismiss: () -> Unit, onCreate: (String) -> Unit) {
    var name by remember { mutableStateOf("") }
    // The check is exact and case-sensitive on the trimmed input: with "Foo" existing, "Foo " is
    // taken but "foo" is not.
    val taken = existing.any { it.name == name.trim() }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onCreate(name.trim()) }, enabled = name.isNotBlank() && !taken, content = BindersScreenSingletons.createOkLabel)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = BindersScreenSingletons.createCancelLabel) },
        title = { Text(stringResource(if (type == "list") R.string.binders_new_list else R.string.binders_new_binder)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it.take(100) }, // at most 100 characters
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // This warning appears as soon as the input clashes, while the confirm button
                // stays disabled.
                if (taken) Text(stringResource(R.string.binders_new_taken), color = PortalColors.red, fontSize = 12.sp)
            }
        },
    )
}

/**
 * Starts from the entry's current name and type and reports the new pair through onRename.
 */
@Composable
private fun RenameDialog(dto: BinderDto, onDismiss: () -> Unit, onRename: (String, String) -> Unit) {
    // The name is passed to onRename as typed, without trimming, and this field has no length cap.
    var name by remember { mutableStateOf(dto.name) }
    // An empty type defaults to "binder".
    var type by remember { mutableStateOf(dto.type.ifEmpty { "binder" }) }
    // Confirm needs a non-blank name plus a change in either the trimmed name or the type. For an
    // entry "Foo" of type "binder", typing "Foo " leaves it disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onRename(name, type) },
                enabled = name.isNotBlank() && (name.trim() != dto.name || type != dto.type),
                content = BindersScreenSingletons.renameOkLabel,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = BindersScreenSingletons.renameCancelLabel) },
        title = BindersScreenSingletons.renameTitleRow,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(name, { name = it }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Three chips share one type state, so selecting one deselects the others; the
                    // value stored is the lowercase key, not the label.
                    listOf("binder" to R.string.nav_binders, "list" to R.string.nav_lists, "deck" to R.string.nav_decks).forEach { (value, label) ->
                        FilterChip(selected = type == value, onClick = { type = value }, label = { Text(stringResource(label)) })
                    }
                }
            }
        },
    )
}
