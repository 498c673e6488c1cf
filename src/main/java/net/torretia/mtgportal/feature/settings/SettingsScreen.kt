/*
 * Builds the settings screen: a server address field with a save-and-test action and its result,
 * the access state with unlock and lock, the admin and export entries, a language switch and an
 * about block with an update check. Server, access and test state come from three
 * SettingsViewModel flows, and update state comes from the container's update checker, all
 * collected with the lifecycle; user actions call back into the model or the checker. Unlocking
 * runs through a local flag: the Unlock button sets it, which shows UnlockDialog, and the dialog
 * clears it through onDismiss on success or cancel.
 */
package net.torretia.mtgportal.feature.settings

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.launch
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.AuthRepository
import net.torretia.mtgportal.core.data.AuthState
import net.torretia.mtgportal.core.data.UpdateCheck
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.HelpButton
import net.torretia.mtgportal.core.ui.theme.PortalColors

private const val SOURCE_URL = "https://source.example/project"

@Composable
fun SettingsScreen(onOpenAdmin: () -> Unit, onOpenExport: () -> Unit = {}) {
    // The factory only runs when the view model owner has no SettingsViewModel yet, so later
    // recompositions reuse the same model and its flows.
    val container = appContainer()
    val model: SettingsViewModel = viewModel(
        factory = viewModelFactory { initializer { SettingsViewModel(container) } },
    )
    val baseUrl by model.baseUrl.collectAsStateWithLifecycle()
    val auth by model.auth.collectAsStateWithLifecycle()
    val check by model.check.collectAsStateWithLifecycle()
    // Keyed on baseUrl, so the draft is replaced whenever the stored address changes, for example
    // after a save; unsaved typing is also dropped then.
    val urlInput = remember(baseUrl) { mutableStateOf(baseUrl) }
    var unlocking by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(stringResource(R.string.settings_server), style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = urlInput.value,
            onValueChange = { urlInput.value = it },
            placeholder = ComposableSingletonsSettingsScreen.serverPlaceholder,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            modifier = Modifier.fillMaxWidth(),
        )
        // Disabled only while a test is running, so a second save-and-test cannot start until the
        // current one reports Ok, HttpError or NetworkError.
        Button(
            onClick = { model.saveAndTest(urlInput.value) },
            enabled = check != ServerCheck.Running,
        ) { Text(stringResource(R.string.settings_save_test)) }
        // The delegated property is copied into c so the is-branches can smart-cast it and read
        // millis, code or message.
        when (val c = check) {
            ServerCheck.Idle -> Unit
            ServerCheck.Running -> Text(stringResource(R.string.settings_testing))
            is ServerCheck.Ok ->
                Text(stringResource(R.string.settings_ok, c.millis), color = PortalColors.green)
            is ServerCheck.HttpError ->
                Text(stringResource(R.string.settings_http_error, c.code), color = PortalColors.red)
            is ServerCheck.NetworkError ->
                Text(stringResource(R.string.settings_network_error, c.message), color = PortalColors.red)
        }
        Text(stringResource(R.string.settings_access), style = MaterialTheme.typography.titleMedium)
        // Exhaustive over the four auth states, so adding a state fails compilation here until it
        // gets a label.
        val stateLabel = when (auth) {
            AuthState.Unknown -> R.string.settings_state_unknown
            AuthState.Open -> R.string.settings_state_open
            AuthState.Locked -> R.string.settings_state_locked
            AuthState.Unlocked -> R.string.settings_state_unlocked
        }
        Text(stringResource(stateLabel), color = PortalColors.textDim)
        when (auth) {
            // Unknown also offers unlocking, so a user can try a password before the server's mode
            // is known.
            AuthState.Locked, AuthState.Unknown ->
                Button(onClick = { unlocking = true }) {
                    Text(stringResource(R.string.settings_unlock))
                }
            AuthState.Unlocked ->
                OutlinedButton(onClick = { model.lock() }) {
                    Text(stringResource(R.string.settings_lock))
                }
            AuthState.Open -> Unit // open mode: no unlock/lock
        }
        // Editing is shown when unlocked OR open.
        if (auth == AuthState.Open || auth == AuthState.Unlocked) {
            Button(onClick = onOpenAdmin, content = ComposableSingletonsSettingsScreen.openAdminLabel)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.settings_export), style = MaterialTheme.typography.titleMedium)
                HelpButton(stringResource(R.string.settings_export_hint))
            }
            OutlinedButton(onClick = onOpenExport) { Text(stringResource(R.string.settings_export_open)) }
        }
        Text(stringResource(R.string.settings_language), style = MaterialTheme.typography.titleMedium)
        LanguagePicker()
        About()
    }

    // Drives the keyboard through the dialog's lifecycle: on closing, focus
    // leaves the dialog and the IME is hidden explicitly.
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Keyed on the flag, so it reruns on each open and close; it also runs once on first
    // composition, while the flag starts false, and clears any focus then.
    LaunchedEffect(unlocking) {
        if (!unlocking) {
            focusManager.clearFocus()
            keyboard?.hide()
        }
    }

    if (unlocking) {
        // The dialog lives only while the flag is true, so its password, error and coroutine scope
        // are dropped on every close and start fresh on the next open.
        UnlockDialog(
            onUnlock = { model.unlock(it) },
            onDismiss = { unlocking = false },
        )
    }
}

@Composable
private fun About() {
    // Captured once during composition because the click lambdas below cannot read composition
    // locals themselves.
    val uri = LocalUriHandler.current
    Text(stringResource(R.string.settings_about), style = MaterialTheme.typography.titleMedium)
    // Both strings are resolved separately and joined with a middle dot, so each resource needs
    // its own placeholders: one for the version, two for build number and hash.
    Text(
        stringResource(
            R.string.settings_version, "0.1.192",
        ) + " · " + stringResource(
            R.string.settings_build, 192, "4b6e68c",
        ),
    )
    Text(stringResource(R.string.settings_author), color = PortalColors.textDim)
    Text(stringResource(R.string.settings_manabox), color = PortalColors.textDim)
    Text(stringResource(R.string.settings_license), color = PortalColors.textDim)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        OutlinedButton(onClick = { uri.openUri(SOURCE_URL) }) {
            Text(stringResource(R.string.settings_source))
        }
        // The license link is built from the same base address as the source button, with a fixed
        // path appended.
        OutlinedButton(onClick = { uri.openUri("$SOURCE_URL/blob/main/LICENSE") }, content = ComposableSingletonsSettingsScreen.licenseLabel)
    }
    UpdateCheckRow()
    Text(
        stringResource(R.string.settings_credits),
        color = PortalColors.textDim,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Update check on the user's request; when one is found, a click opens the APK link.
 */
@Composable
private fun UpdateCheckRow() {
    // The checker comes from the shared container, so its state survives leaving this screen, and
    // a result found elsewhere also shows here.
    val updates = appContainer().updates
    val state by updates.state.collectAsStateWithLifecycle()
    // Checks run in this composable's scope, so leaving the screen cancels a check that is still
    // in progress.
    val scope = rememberCoroutineScope()
    val uri = LocalUriHandler.current
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Copied into a local so the Available branch can smart-cast and read the release's
        // version name.
        val s = state
        // Once an update is found, the check button is replaced by a download button, and no new
        // check can be started from this row.
        if (s is UpdateCheck.Available) {
            Button(onClick = { uri.openUri(updates.apkUrl) }) {
                Text(stringResource(R.string.update_download_version, s.release.versionName))
            }
        } else {
            OutlinedButton(
                onClick = { scope.launch { updates.check() } },
                enabled = s != UpdateCheck.Running,
            ) { Text(stringResource(R.string.update_check)) }
        }
        // Only UpToDate and Unavailable get a status line; Running is shown by the disabled button
        // and Available by the download button.
        when (s) {
            UpdateCheck.UpToDate -> Text(stringResource(R.string.update_up_to_date), color = PortalColors.textDim)
            UpdateCheck.Unavailable -> Text(stringResource(R.string.update_unavailable), color = PortalColors.textDim)
            else -> Unit
        }
    }
}

@Composable
private fun LanguagePicker() {
    // Reads the current choice as AppCompat holds it; anything but "en" counts as German.
    val current = AppCompatDelegate.getApplicationLocales().toLanguageTags().let {
        // Only the start of the joined tag list is tested, so "en-US,de" counts as English, while
        // an empty list (no app locale set) or "fr" counts as German.
        if (it.startsWith("en")) "en" else "de"
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Each chip sets a one-tag locale list, replacing any earlier choice; the chip that shows
        // as selected comes from the check above.
        for ((tag, label) in listOf("de" to "Deutsch", "en" to "English")) {
            FilterChip(
                selected = current == tag,
                onClick = {
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
                },
                label = { Text(label) },
            )
        }
    }
}

/** Passwort-Dialog zum Entsperren. */
@Composable
fun UnlockDialog(onUnlock: suspend (String) -> AuthRepository.UnlockResult, onDismiss: () -> Unit) {
    // Held with remember, so the dialog keeps its input and error across recompositions.
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Both strings are resolved here because stringResource is composable and cannot be called
    // inside the click coroutine.
    val wrong = stringResource(R.string.unlock_wrong)
    // The resource is filled with a literal "%s", leaving a format slot for the error text, so a
    // resource "Failed: %1$s" becomes "Failed: %s" and later "Failed: timeout".
    val failedFormat = stringResource(R.string.unlock_failed, "%s")
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = password.isNotEmpty() && !busy,
                onClick = {
                    busy = true
                    scope.launch {
                        // The finally block clears busy even when onUnlock throws, so the confirm
                        // button does not stay disabled.
                        try {
                            when (val result = onUnlock(password)) {
                                // Success closes the dialog through the caller's onDismiss; the
                                // other two outcomes keep it open and show the error below the
                                // field.
                                AuthRepository.UnlockResult.Ok -> onDismiss()
                                AuthRepository.UnlockResult.WrongPassword -> error = wrong
                                is AuthRepository.UnlockResult.Failed ->
                                    error = failedFormat.format(result.message)
                            }
                        } finally {
                            busy = false
                        }
                    }
                },
            ) { Text(stringResource(R.string.unlock_submit)) }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsSettingsScreen.cancelLabel) },
        title = { Text(stringResource(R.string.unlock_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each keystroke clears the last error, so a message only describes the password
                // that was just tried.
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it; error = null },
                    label = { Text(stringResource(R.string.unlock_password)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                )
                // Absent while error is null, so the dialog adds no empty line before the first
                // failed attempt.
                error?.let { Text(it, color = PortalColors.red) }
            }
        },
    )
}
