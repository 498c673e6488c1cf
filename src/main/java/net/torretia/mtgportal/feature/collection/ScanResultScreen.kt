/*
 * Shows the result of a scan session and lets the user save the scanned cards into a binder or
 * copy them as text. ScanResultScreen reads the save progress, chosen target, condition and binder
 * list from an AddToCollectionViewModel built from the app container, and reads the auth state and
 * the wishlist from that same container. The header, save controls and copy button sit in one lazy
 * item above one row per scanned card. Picking a binder in the dialog is sent back to the view
 * model through setTarget. encodeTarget and decodeTarget turn a BinderTarget into one string and
 * back.
 */
package net.torretia.mtgportal.feature.collection

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp
import net.torretia.mtgportal.core.model.Language
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.scanner.ScannedCard
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.AuthState
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.model.Condition
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.scanner.ScanSessionResult

/** Stable "type|name" encoding for [BinderTarget]. */
fun encodeTarget(t: BinderTarget): String = "${t.type}|${t.name}"

/**
 * Reverses encodeTarget and returns null for null input or for a string with no '|'. For example,
 * "" splits to one part and gives null, while "|" gives an empty type and an empty name.
 */
fun decodeTarget(s: String?): BinderTarget? {
    s ?: return null
    // With limit 2 only the first '|' splits the string, so a name may itself contain '|':
    // "binder|Trade|Extras" gives type "binder" and name "Trade|Extras".
    val parts = s.split('|', limit = 2)
    if (parts.size != 2) return null
    // parts[0] is the type and parts[1] the name, because encodeTarget writes the type first.
    return BinderTarget(parts[1], parts[0])
}

@Composable
fun ScanResultScreen(
    result: ScanSessionResult?,
    onScanAgain: () -> Unit,
    onOpenBinder: (String) -> Unit,
) {
    val container = appContainer()
    // viewModel returns the instance the current ViewModelStoreOwner already holds, so the factory
    // runs only when none exists yet and the save state survives recomposition.
    val vm: AddToCollectionViewModel = viewModel(
        factory = viewModelFactory { initializer { AddToCollectionViewModel(container) } },
    )
    val state by vm.state.collectAsStateWithLifecycle()
    val authState by container.auth.state.collectAsStateWithLifecycle()
    // Adding to a binder is offered only in the open or unlocked auth state.
    val unlocked = authState == AuthState.Open || authState == AuthState.Unlocked
    val context = LocalContext.current
    var copied by remember { mutableStateOf(false) }
    var pickerOpen by remember { mutableStateOf(false) }

    // A null result becomes an empty list, so both counts are 0 and the title uses the zero plural
    // form.
    val items = result?.items.orEmpty()
    // Sums copies, not rows: rows with quantities 2 and 3 give a title count of 5.
    val totalQuantity = items.sumOf { it.quantity }
    // Wishlist lookup by card name.
    val isWanted: (String) -> Boolean = remember(container) { { name -> container.wishlist.contains(name) } }
    // Counts rows, not copies, so a wanted card scanned three times adds 1 here.
    val wantedCount = items.count { isWanted(it.name) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
    ) {
        item {
            Text(
                text = pluralStringResource(R.plurals.scan_result_title, totalQuantity, totalQuantity),
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
            )
            if (wantedCount > 0) {
                Text(
                    text = pluralStringResource(R.plurals.scan_wanted, wantedCount, wantedCount),
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }

            // Add the scanned cards to a binder.
            val save = state.save
            // A finished save is shown before the auth check, so the summary still appears if the
            // state locks after saving.
            if (save is SaveState.Done) {
                DoneCard(save, onOpenBinder = onOpenBinder, onScanAgain = onScanAgain)
            } else if (unlocked && items.isNotEmpty()) {
                TargetPicker(target = state.target, onClick = { pickerOpen = true })
                Text(
                    text = stringResource(R.string.scan_add_condition),
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.padding(top = 8.dp),
                )
                // Condition applies to every scanned card.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Condition.ORDER.forEach { c ->
                        FilterChip(
                            selected = state.condition == c,
                            onClick = { vm.setCondition(c) },
                            label = { Text(Condition.label(c)) },
                        )
                    }
                }
                if (save is SaveState.Failed) {
                    Text(
                        text = stringResource(R.string.scan_add_failed, save.message),
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(vertical = 4.dp),
                    )
                }
                Row(
                    modifier = Modifier.padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The view model saves the whole result. The button is disabled while Saving,
                    // which stops a second save from starting mid-flight. The null check never
                    // fails in practice, because this branch needs a non-empty list.
                    Button(
                        onClick = { result?.let { vm.save(it) } },
                        enabled = save !is SaveState.Saving,
                    ) {
                        // The spinner sits inside the button, beside the label, only while the
                        // save runs.
                        if (save is SaveState.Saving) {
                            CircularProgressIndicator(
                                modifier = Modifier.padding(end = 8.dp),
                                strokeWidth = 2.dp,
                            )
                        }
                        Text(stringResource(R.string.scan_add_button))
                    }
                    OutlinedButton(onClick = onScanAgain, content = ComposableSingletonsScanResultScreen.scanAgainLabel)
                }
            } else if (!unlocked) {
                Text(
                    text = stringResource(R.string.scan_add_locked),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(vertical = 8.dp),
                )
            }

            // Copy the scan as a text list to the clipboard.
            TextButton(
                onClick = {
                    result?.let {
                        // scanAsList builds the text from the full result.
                        copyList(context, scanAsList(it))
                        // Nothing resets copied, so after the first copy the label keeps saying
                        // copied for as long as this composition lives.
                        copied = true
                    }
                },
                enabled = items.isNotEmpty(),
            ) {
                Text(
                    text = stringResource(
                        if (copied) R.string.scan_result_copied else R.string.scan_result_copy,
                    ),
                )
            }
            HorizontalDivider()
        }

        // One row per scanned entry, below the single header item. Each row asks the wishlist on
        // its own.
        items(items) { item -> ScanResultRow(item, wanted = isWanted(item.name)) }
    }

    // The dialog closes on a pick only after the new target is passed to the view model.
    // Dismissing leaves the target unchanged.
    if (pickerOpen) {
        // sets holds each set code once, in first-scanned order.
        BinderPickerDialog(
            binders = state.binders,
            current = state.target,
            onPick = {
                vm.setTarget(it)
                pickerOpen = false
            },
            onDismiss = { pickerOpen = false },
            sets = items.map { it.setCode }.distinct(),
        )
    }
}

/** Save summary with open-binder and scan-again actions. */
@Composable
private fun DoneCard(
    done: SaveState.Done,
    onOpenBinder: (String) -> Unit,
    onScanAgain: () -> Unit,
) {
    // Shows the added and merged counts from the save, and the target name or the no-binder text
    // when the name is empty.
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = stringResource(R.string.scan_add_done, done.result.added, done.result.merged),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = done.target.name.ifEmpty { stringResource(R.string.scan_add_no_binder) },
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(
                modifier = Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // onOpenBinder takes a binder name, so the open button is left out when the save
                // went to no binder.
                if (done.target.name.isNotEmpty()) {
                    Button(onClick = { onOpenBinder(done.target.name) }, content = ComposableSingletonsScanResultScreen.openBinderLabel)
                }
                OutlinedButton(onClick = onScanAgain, content = ComposableSingletonsScanResultScreen.scanAgainAfterSaveLabel)
            }
        }
    }
}

/** Shows the selected save target ("no binder" when its name is empty); [onClick] opens the binder picker. */
@Composable
private fun TargetPicker(target: BinderTarget, onClick: () -> Unit) {
    Text(
        text = stringResource(R.string.scan_add_target),
        style = MaterialTheme.typography.labelLarge,
    )
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(target.name.ifEmpty { stringResource(R.string.scan_add_no_binder) })
    }
}

/** Copies [text] to the clipboard. */
private fun copyList(context: Context, text: String) {
    // The system clipboard service is cast straight to ClipboardManager. "Scan" is the clip's
    // label, and text is its content.
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("Scan", text))
}

/** One scanned card: quantity, name, printing and finish; a star when the wishlist wants it. */
@Composable
fun ScanResultRow(item: ScannedCard, wanted: Boolean) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // The quantity is shown as a prefix such as "3×" in the accent colour.
        Text("${item.quantity}×", color = PortalColors.accent, modifier = Modifier.padding(end = 8.dp))
        // weight(1f) lets the text column take the remaining width, which pushes the star to the
        // row's end.
        Column(Modifier.weight(1f)) {
            Text(item.name)
            // The if expression is the right operand of +, so the finish is appended only when it
            // is not "normal". For example, set "neo", number 12, language "en" and foil "foil"
            // give "NEO #12 · <flag> EN · foil".
            Text(
                "${item.setCode.uppercase()} #${item.collectorNumber} · ${Language.flag(item.language)} ${item.language.uppercase()}" +
                    if (item.foil != "normal") " · ${item.foil}" else "",
                color = PortalColors.textDim, fontSize = 12.sp,
            )
        }
        // The star is drawn only when the caller passes wanted as true.
        if (wanted) Text("★", color = PortalColors.accent)
    }
}
