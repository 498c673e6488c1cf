/*
 * Lets the user paste a deck list, runs DeckCheckerViewModel.check on it, and lists each returned
 * line with how many copies are owned. The pasted text lives in rememberSaveable state and the
 * pending bulk-add names in plain remembered state; everything else is read from the view model's
 * state flow. The single LazyColumn adds its items conditionally from the checking, error, lines
 * and bulk fields of that state. Adding the missing cards is a two-step flow: the bulk button only
 * stores the names in confirm, and only the dialog's OK button calls vm.addMissing.
 */
package net.torretia.mtgportal.feature.deckchecker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.torretia.mtgportal.core.ui.components.ErrorRetry
import net.torretia.mtgportal.core.ui.containerViewModel
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.theme.PortalColors

@Composable
private fun PlaceholderText() {
    Text(stringResource(R.string.dc_placeholder))
}

/**
 * The RowScope receiver limits calls to Row content, such as a Material3 Button's content slot.
 */
@Composable
private fun RowScope.CheckButtonLabel() {
    Text(stringResource(R.string.dc_check))
}

/**
 * The LazyItemScope receiver is unused in the body, but it limits calls to lazy list item content.
 */
@Composable
private fun LazyItemScope.LoadingItem() {
    CircularProgressIndicator()
}

@Composable
private fun LazyItemScope.NoLinesItem() {
    Text(stringResource(R.string.dc_no_lines), color = PortalColors.textDim)
}

@Composable
private fun RowScope.OkButtonLabel() {
    Text(stringResource(R.string.common_ok))
}

@Composable
private fun RowScope.CancelButtonLabel() {
    Text(stringResource(R.string.common_cancel))
}

/** Paste a deck list, see which cards are owned, put the missing ones on the wishlist. */
@Composable
fun DeckCheckerScreen() {
    val vm = containerViewModel { DeckCheckerViewModel(it) }
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // shown state catches up only when the screen is visible again.
    val state by vm.state.collectAsStateWithLifecycle()
    // A String is saveable by default, so the pasted list survives configuration changes and
    // process recreation.
    var text by rememberSaveable { mutableStateOf("") }
    // Null means no dialog. A non-null list holds the names waiting for confirmation. Plain
    // remember drops an open dialog on rotation, while the text above is kept.
    var confirm by remember { mutableStateOf<List<String>?>(null) }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = { Text(stringResource(R.string.dc_label)) },
                placeholder = { PlaceholderText() },
                minLines = 5,
                maxLines = 12,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The button is disabled while a check runs or while the text is blank; whitespace-only
        // text counts as blank. This stops overlapping checks from being started here.
        item { Button(onClick = { vm.check(text) }, enabled = !state.checking && text.isNotBlank()) { CheckButtonLabel() } }
        if (state.checking) item { LoadingItem() }
        // Retry reads the current text, so it checks whatever the field holds now, which may
        // differ from the text that failed.
        state.error?.let { e -> item { ErrorRetry(e) { vm.check(text) } } }
        val lines = state.lines
        // Null and empty mean different things here. Null means there is no result yet and nothing
        // is shown. Empty means the check ran and found no lines, which shows the "no lines" text.
        if (lines != null && lines.isEmpty()) item { NoLinesItem() }
        if (!lines.isNullOrEmpty()) {
            // Names still missing at least one copy, once each.
            val missing = lines.filterNot { it.complete }.map { it.entry.name }.distinct()
            // The needed count sums qty over all lines. Owned copies are capped per line at qty,
            // so surplus copies never raise the total. For example, lines with qty 4 / owned 6 and
            // qty 2 / owned 0 give needed 6 and owned 4.
            item {
                Text(
                    stringResource(R.string.dc_lines, "${lines.size}") + " · " + stringResource(
                        R.string.dc_needed_owned, "${lines.sumOf { it.entry.qty }}", "${lines.sumOf { minOf(it.owned, it.entry.qty) }}",
                    ),
                    color = PortalColors.textDim,
                )
            }
            item {
                when {
                    // While a bulk add runs, a spinner takes the button's place, so the add can't
                    // be started twice. When nothing is missing (for example A incomplete twice
                    // and B complete gives ["A"], a non-empty list), the all-there text shows
                    // instead.
                    state.bulkRunning -> CircularProgressIndicator()
                    missing.isEmpty() -> Text(stringResource(R.string.dc_bulk_all_there), color = PortalColors.green)
                    else -> OutlinedButton(onClick = { confirm = missing }) {
                        // The count serves both as the plural selector and as the format argument.
                        Text(pluralStringResource(R.plurals.dc_bulk, missing.size, missing.size))
                    }
                }
                // bulkResult is destructured as (ok, failed). The failed part is appended only
                // when at least one add failed.
                state.bulkResult?.let { (ok, failed) ->
                    Text(
                        pluralStringResource(R.plurals.dc_bulk_done, ok, ok) +
                            if (failed > 0) " · " + pluralStringResource(R.plurals.dc_bulk_failed, failed, failed) else "",
                        color = PortalColors.accent,
                    )
                }
            }
            // Items have no key, so rows are tracked by position in the list.
            items(lines) { line ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${line.entry.qty}× ${line.entry.name}", modifier = Modifier.weight(1f))
                    Text(
                        when {
                            // Complete is tested first, so a line whose owned count is positive
                            // but covers its qty shows complete, not partial.
                            line.complete -> stringResource(R.string.dc_complete)
                            line.owned > 0 -> stringResource(R.string.dc_partial) + " (${line.owned})"
                            else -> stringResource(R.string.dc_missing)
                        },
                        color = when {
                            line.complete -> PortalColors.green
                            line.owned > 0 -> PortalColors.accent
                            else -> PortalColors.red
                        },
                        fontSize = 13.sp,
                    )
                }
            }
        }
    }

    // The dialog sits outside the LazyColumn, so it doesn't depend on list items being composed.
    // It captures the names, and OK clears confirm before it calls addMissing with them.
    confirm?.let { names ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            confirmButton = { TextButton(onClick = { confirm = null; vm.addMissing(names) }) { OkButtonLabel() } },
            dismissButton = { TextButton(onClick = { confirm = null }) { CancelButtonLabel() } },
            text = { Text(pluralStringResource(R.plurals.dc_bulk_confirm, names.size, names.size)) },
        )
    }
}
