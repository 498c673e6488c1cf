/*
 * Renders an admin screen as one scrolling column driven by AdminViewModel. Status, busy flag and
 * message come from its state flow, and the saved settings come from its config flow. Each button
 * calls a model method and passes a message string resolved in advance. Local edits to the
 * random-card and menu-visibility settings are held in composable state and sent only on Save.
 * Actions that need confirmation go through a single confirm slot that shows one AlertDialog and
 * runs the stored action on OK. The remote-import block is drawn by ImportSettings, and the
 * timestamp helpers fall back to a default instead of throwing.
 */
package net.torretia.mtgportal.feature.settings

import android.net.Uri
import android.text.format.DateUtils
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.network.dto.RemoteImportStatusDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.HelpButton
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.navigation.NavItem

/**
 * Parses an ISO-8601 offset timestamp and formats it as a localized medium date with a short time
 * in the device zone; if parsing or formatting throws, the raw input string is returned unchanged.
 */
private fun absTime(iso: String): String = runCatching {
    DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
        .format(OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()))
}.getOrDefault(iso)

/**
 * Produces a span relative to the current time through DateUtils; any unparsable input, including
 * an empty string, yields a dash rather than the raw text.
 */
private fun relTime(iso: String): String = runCatching {
    val millis = OffsetDateTime.parse(iso).toInstant().toEpochMilli()
    DateUtils.getRelativeTimeSpanString(millis).toString()
}.getOrDefault("–")

/**
 * Collects both model flows with lifecycle awareness, so collection pauses while the screen is
 * stopped and each new emission recomposes the column.
 */
@Composable
fun AdminScreen() {
    val container = appContainer()
    // The initializer runs only when the store has no AdminViewModel yet, so the captured
    // container is used once and the same model survives recomposition.
    val model: AdminViewModel = viewModel(
        factory = viewModelFactory { initializer { AdminViewModel(container) } },
    )
    val state by model.state.collectAsStateWithLifecycle()
    val config by model.config.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val resources = LocalResources.current

    // These drafts are keyed on config, so every new config emission rebuilds them from the saved
    // values and drops unsaved edits; randomCount is kept as text so the field can be empty while
    // typing.
    var randomEnabled by remember(config) { mutableStateOf(config.randomEnabled) }
    var randomCount by remember(config) { mutableStateOf(config.randomCount.toString()) }
    var hiddenNav by remember(config) { mutableStateOf(config.hiddenNav.toSet()) }

    // Holds the prompt text and the action to run on OK, and null means no dialog; setting a new
    // pair replaces any pending one, so at most one confirmation exists at a time.
    var confirm by remember { mutableStateOf<Pair<String, () -> Unit>?>(null) }
    var pendingUpload by remember { mutableStateOf<Uri?>(null) }
    // Strings are resolved here during composition because they are used inside click handlers and
    // effects, where stringResource cannot be called.
    val saved = stringResource(R.string.admin_saved)
    val started = stringResource(R.string.admin_started)
    val done = stringResource(R.string.admin_done)
    val uploadConfirm = stringResource(R.string.admin_upload_confirm)
    val resetConfirm = stringResource(R.string.admin_reset_confirm)
    val restoreConfirm = stringResource(R.string.admin_restore_confirm)

    // The callback receives null when the user cancels the picker, and the effect below then
    // returns without doing anything.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        pendingUpload = uri
    }

    // The effect restarts on every change of pendingUpload. Clearing it to null right away means a
    // later pick of the same file still counts as a change and triggers it again.
    LaunchedEffect(pendingUpload) {
        val uri = pendingUpload ?: return@LaunchedEffect
        pendingUpload = null
        confirm = uploadConfirm to {
            // The whole file is read into memory only after the user confirms. If the stream
            // cannot be opened (the file is gone or no longer readable), nothing is uploaded and
            // no message is shown.
            val bytes = runCatching { context.contentResolver.openInputStream(uri)?.use { stream -> stream.readBytes() } }.getOrNull()
            if (bytes != null) {
                // The model reports the imported, card and set counts and this lambda turns them
                // into text; imported picks the plural form, so a count of 1 selects the singular
                // wording.
                model.upload(bytes) { imported, cards, sets ->
                    resources.getQuantityString(R.plurals.admin_upload_done, imported, imported, cards, sets)
                }
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // busy also disables every action button below, so only one model operation is started
        // from this screen at a time.
        if (state.busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        state.message?.let { Text(it, color = PortalColors.accent) }

        Text(stringResource(R.string.admin_data), style = MaterialTheme.typography.titleMedium)
        state.status?.let { status ->
            if (status.running) {
                Text(stringResource(R.string.admin_syncing), fontSize = 13.sp)
            } else {
                // If cardsSyncedAt is empty or malformed, relTime turns it into a dash instead of
                // failing.
                Text(stringResource(R.string.admin_card_data, relTime(status.cardsSyncedAt)), fontSize = 13.sp)
            }
            Text(
                stringResource(R.string.admin_counts, Format.count(status.collectionCount), Format.count(status.cardCount), Format.count(status.setCount)),
                fontSize = 12.sp, color = PortalColors.textDim,
            )
            if (status.lastError.isNotEmpty()) {
                Text(stringResource(R.string.admin_sync_error, status.lastError), color = PortalColors.red, fontSize = 12.sp)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Button(onClick = { model.sync(started) }, enabled = !state.busy, content = ComposableSingletonsAdminScreen.syncLabel)
            HelpButton(stringResource(R.string.admin_sync_hint))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton(
                onClick = { picker.launch(arrayOf("text/csv", "text/comma-separated-values", "text/plain", "*/*")) },
                enabled = !state.busy,
            ) { Text(stringResource(R.string.admin_upload)) }
            HelpButton(stringResource(R.string.admin_upload_hint))
        }

        // The import block appears only when a status exists and it carries remoteImport; if
        // either is null, the section is left out entirely.
        state.status?.remoteImport?.let { ImportSettings(dto = it, busy = state.busy, model = model) }

        // The image-sync button is shown only when the mirror reports enabled; otherwise nothing
        // is drawn for it.
        state.status?.imageMirror?.let { mirror ->
            if (mirror.enabled) {
                OutlinedButton(onClick = { model.imagesSync(started) }, enabled = !state.busy, content = ComposableSingletonsAdminScreen.imagesLabel)
            }
        }

        HorizontalDivider()
        Text(stringResource(R.string.admin_random), style = MaterialTheme.typography.titleMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.admin_random_enabled), modifier = Modifier.weight(1f))
            Switch(checked = randomEnabled, onCheckedChange = { randomEnabled = it })
        }
        OutlinedTextField(
            value = randomCount,
            onValueChange = { randomCount = it.filter { ch -> ch.isDigit() }.take(2) },
            modifier = Modifier.width(140.dp),
            label = { Text(stringResource(R.string.admin_random_count)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.admin_menu), style = MaterialTheme.typography.titleMedium)
            HelpButton(stringResource(R.string.admin_menu_hint))
        }
        // hiddenNav stores hidden keys, so a checked box means the item is visible. Tapping a row
        // removes its key if present and adds it otherwise.
        NavItem.entries.forEach { item ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable {
                    hiddenNav = if (item.navKey in hiddenNav) hiddenNav - item.navKey else hiddenNav + item.navKey
                },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With a null onCheckedChange the checkbox only displays state, and the clickable
                // row handles the toggle, so the whole row is the tap target.
                Checkbox(checked = item.navKey !in hiddenNav, onCheckedChange = null)
                Text(stringResource(item.label), modifier = Modifier.padding(start = 6.dp))
            }
        }
        // An empty or unparsable count is saved as 6. For example, "" becomes 6 and "07" becomes
        // 7, while "00" is sent as 0.
        Button(
            onClick = {
                // hidden keys that match no menu item of this app are kept as they were
                model.saveConfig(
                    randomEnabled, randomCount.toIntOrNull() ?: 6,
                    (hiddenNav + config.hiddenNav.filter { key -> NavItem.entries.none { it.navKey == key } }).toList(),
                    saved,
                )
            },
            enabled = !state.busy,
        ) { Text(stringResource(R.string.admin_save)) }

        HorizontalDivider()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.admin_maintenance), style = MaterialTheme.typography.titleMedium)
            HelpButton(stringResource(R.string.admin_backup_hint))
        }
        // The backup block is drawn only when a status with backup info exists; when disabled, it
        // shows a single note and none of the timestamps.
        state.status?.backup?.let { backup ->
            if (!backup.enabled) {
                Text(stringResource(R.string.admin_backup_none), fontSize = 12.sp, color = PortalColors.textDim)
            } else {
                Text(
                    if (backup.lastAt.isNotEmpty()) stringResource(R.string.admin_backup_last, whenText(backup.lastAt)) else stringResource(R.string.admin_backup_never),
                    fontSize = 13.sp,
                )
                if (backup.lastRestoreAt.isNotEmpty()) {
                    Text(stringResource(R.string.admin_backup_restored, relTime(backup.lastRestoreAt)), fontSize = 12.sp, color = PortalColors.textDim)
                }
                if (backup.lastError.isNotEmpty()) {
                    Text(stringResource(R.string.admin_import_error, backup.lastError), color = PortalColors.red, fontSize = 12.sp)
                }
            }
        }
        // Backup starts at once, while restore and reset below are wrapped in the confirm slot and
        // run only after OK.
        OutlinedButton(onClick = { model.backup(started) }, enabled = !state.busy, content = ComposableSingletonsAdminScreen.backupLabel)
        OutlinedButton(onClick = { confirm = restoreConfirm to { model.restoreLatest(done) } }, enabled = !state.busy) {
            Text(stringResource(R.string.admin_restore))
        }
        OutlinedButton(onClick = { confirm = resetConfirm to { model.reset(done) } }, enabled = !state.busy) {
            Text(stringResource(R.string.admin_reset), color = PortalColors.red)
        }
    }

    // Each button clears confirm before running the action so the dialog closes first. Dismissing
    // by tapping outside or pressing back discards the action without running it.
    confirm?.let { (text, action) ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            confirmButton = { TextButton(onClick = { confirm = null; action() }, content = ComposableSingletonsAdminScreen.okLabel) },
            dismissButton = { TextButton(onClick = { confirm = null }, content = ComposableSingletonsAdminScreen.cancelLabel) },
            text = { Text(text) },
        )
    }
}

/**
 * Draws the remote-import controls from the server status. When import is disabled, it shows one
 * note and returns before any editing state is created. Otherwise it offers a mode choice and an
 * interval field, validates the interval on save, shows the last run and any error, and can
 * trigger an import at once.
 */
@Composable
private fun ImportSettings(
    dto: RemoteImportStatusDto,
    busy: Boolean,
    model: AdminViewModel,
) {
    val resources = LocalResources.current
    if (!dto.enabled) {
        Text(stringResource(R.string.admin_import_none), fontSize = 12.sp, color = PortalColors.textDim)
        return
    }
    // The drafts are keyed on the server's mode and interval, so a refreshed dto with different
    // values resets them; an unchanged dto keeps the user's edits.
    var mode by remember(dto.mode) { mutableStateOf(dto.mode) }
    var interval by remember(dto.intervalMinutes) { mutableStateOf(dto.intervalMinutes.toString()) }
    val saved = stringResource(R.string.admin_saved)
    val badInterval = stringResource(R.string.admin_import_bad_interval)
    val done = stringResource(R.string.admin_import_done)
    val nothing = stringResource(R.string.admin_import_nothing)
    // The error is not keyed on dto, so it stays visible until the next Save press clears or
    // replaces it.
    var error by remember { mutableStateOf<String?>(null) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.admin_import_title, dto.sources.joinToString(" + ")), style = MaterialTheme.typography.titleSmall)
        HelpButton(stringResource(R.string.admin_import_hint))
    }
    // Only the keys "auto" and "manual" have buttons; any other mode from the server leaves both
    // radios unselected until one is tapped.
    listOf("auto" to R.string.admin_import_auto, "manual" to R.string.admin_import_manual).forEach { (key, label) ->
        Row(modifier = Modifier.fillMaxWidth().clickable { mode = key }, verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = mode == key, onClick = null)
            Text(stringResource(label), modifier = Modifier.padding(start = 6.dp))
        }
    }
    // The field is disabled outside auto mode, but its value is still checked and sent on Save, so
    // a bad interval blocks saving in manual mode too.
    OutlinedTextField(
        value = interval,
        onValueChange = { interval = it.filter { ch -> ch.isDigit() }.take(5) },
        modifier = Modifier.width(200.dp),
        enabled = mode == "auto",
        label = { Text(stringResource(R.string.admin_import_interval)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
    error?.let { Text(it, color = PortalColors.red, fontSize = 12.sp) }
    Button(
        onClick = {
            val minutes = interval.toIntOrNull()
            if (minutes == null || minutes !in 1..10080) {
                error = badInterval
            } else {
                error = null
                model.saveImport(mode, minutes, saved)
            }
        },
        enabled = !busy,
    ) { Text(stringResource(R.string.admin_import_save)) }

    if (dto.lastAt.isNotEmpty()) {
        // The source name falls back to "?" when the server gives none.
        Text(stringResource(R.string.admin_import_last, relTime(dto.lastAt), dto.lastSource.ifEmpty { "?" }), fontSize = 12.sp, color = PortalColors.textDim)
    } else {
        Text(stringResource(R.string.admin_import_never), fontSize = 12.sp, color = PortalColors.textDim)
    }
    if (dto.lastCheckAt.isNotEmpty()) {
        Text(stringResource(R.string.admin_import_checked, relTime(dto.lastCheckAt)), fontSize = 12.sp, color = PortalColors.textDim)
    }
    if (dto.lastError.isNotEmpty()) {
        Text(stringResource(R.string.admin_import_error, dto.lastError), color = PortalColors.red, fontSize = 12.sp)
    }
    // Also disabled while the server reports an import running; the lambda lets the model turn an
    // error detail into a localized message.
    OutlinedButton(
        onClick = { model.importNow(done, nothing) { resources.getString(R.string.admin_import_error, it) } },
        enabled = !busy && !dto.running,
    ) {
        Text(stringResource(if (dto.running) R.string.admin_import_running else R.string.admin_import_run))
    }
}

/**
 * Timestamps at least seven days old show only the absolute form, and younger ones show both, as
 * in "2 days ago (…)". A future time gives a negative age and falls in the second case, and
 * unparsable input is returned as is.
 */
private fun whenText(iso: String): String = runCatching {
    val age = Duration.between(OffsetDateTime.parse(iso).toInstant(), Instant.now())
    if (age.toDays() >= 7) absTime(iso) else "${relTime(iso)} (${absTime(iso)})"
}.getOrElse { iso }
