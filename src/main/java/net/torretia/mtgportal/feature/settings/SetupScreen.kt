/*
 * Runs a two-step first-run setup on one scrolling screen: the user enters a server address, then
 * either unlocks with a password or skips. SetupScreen gets a SetupViewModel and watches its step
 * flow, showing ServerStep or PasswordStep beneath a shared title row. Both steps hand user input
 * to the view model (connect, unlock, skipPassword); any step changes come back through that same
 * flow. When the step reaches DONE, the screen calls onDone and shows no form below the title.
 */
package net.torretia.mtgportal.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.launch
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.AuthRepository
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.HelpButton
import net.torretia.mtgportal.core.ui.theme.PortalColors

/**
 * First-run connection setup. Point the app at a portal server, then (if that server is
 * password-protected) sign in or skip. Calls [onDone] once the setup reaches its final step.
 */
@Composable
fun SetupScreen(onDone: () -> Unit) {
    val container = appContainer()
    // viewModel returns the existing instance for this owner, so the factory only runs on first
    // creation and the step state outlives recomposition and configuration changes.
    val vm: SetupViewModel = viewModel(factory = viewModelFactory { initializer { SetupViewModel(container) } })
    val step by vm.step.collectAsStateWithLifecycle()
    // Keyed on step, so the effect reruns on every step change and also on first composition when
    // the step is already DONE.
    LaunchedEffect(step) { if (step == SetupViewModel.Step.DONE) onDone() }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = stringResource(R.string.setup_title), style = MaterialTheme.typography.headlineSmall)
                // The help text follows the step: the password intro on PASSWORD, the general
                // intro otherwise.
                HelpButton(
                    text = stringResource(
                        if (step == SetupViewModel.Step.PASSWORD) R.string.setup_password_intro else R.string.setup_intro,
                    ),
                )
            }
            when (step) {
                SetupViewModel.Step.SERVER -> ServerStep(vm)
                SetupViewModel.Step.PASSWORD -> PasswordStep(vm)
                // DONE adds nothing below the title; leaving the screen is left to onDone.
                SetupViewModel.Step.DONE -> Unit
            }
        }
    }
}

/** Step 1 — find the portal server. */
@Composable
private fun ServerStep(vm: SetupViewModel) {
    val check by vm.check.collectAsStateWithLifecycle()
    // rememberSaveable keeps the typed address across recreation; it starts empty.
    var text by rememberSaveable { mutableStateOf("") }
    val testing = check == ServerCheck.Running
    // The guard repeats the button's enabled rule because the keyboard Go action calls this
    // directly, even while a check is running.
    val onContinue = { if (text.isNotBlank() && !testing) vm.connect(text) }

    OutlinedTextField(
        value = text,
        onValueChange = { text = it },
        modifier = Modifier.fillMaxWidth(),
        label = ComposableSingletonsSetupScreen.serverLabel,
        placeholder = ComposableSingletonsSetupScreen.serverPlaceholder,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Go),
        keyboardActions = KeyboardActions(onGo = { onContinue() }),
        singleLine = true,
    )
    Button(onClick = onContinue, enabled = text.isNotBlank() && !testing, content = ComposableSingletonsSetupScreen.connectLabel)
    when (val c = check) {
        is ServerCheck.Ok, ServerCheck.Idle -> Unit
        ServerCheck.Running -> Text(stringResource(R.string.settings_testing))
        is ServerCheck.HttpError ->
            Text(stringResource(R.string.setup_not_portal, c.code), color = PortalColors.red)
        is ServerCheck.NetworkError ->
            Text(stringResource(R.string.settings_network_error, c.message), color = PortalColors.red)
    }
}

/** Step 2 — sign in with the server's password, or skip. */
@Composable
private fun PasswordStep(vm: SetupViewModel) {
    // Password and error text are saved across recreation, unlike busy below.
    var password by rememberSaveable { mutableStateOf("") }
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    // Not saved: an unlock in flight is cancelled with the screen, so a recreated one starts idle.
    var busy by remember { mutableStateOf(false) }
    val wrongMsg = stringResource(R.string.unlock_wrong)
    // The resource is formatted with a literal "%s" left in place, because stringResource can only
    // be read during composition and the failure message only exists later inside the coroutine.
    val failedMsg = stringResource(R.string.unlock_failed, "%s")
    val scope = rememberCoroutineScope()

    // The same guard as the button protects the keyboard Go path: an empty password or an unlock
    // already in flight does nothing.
    val unlock = {
        if (password.isNotEmpty() && !busy) {
            // Set before launching, so a second tap during the suspended unlock call is ignored.
            busy = true
            scope.launch {
                when (val result = vm.unlock(password)) {
                    // A successful unlock sets no message here.
                    AuthRepository.UnlockResult.Ok -> Unit
                    AuthRepository.UnlockResult.WrongPassword -> error = wrongMsg
                    is AuthRepository.UnlockResult.Failed -> error = failedMsg.replace("%s", result.message)
                }
                // Cleared after every result, so the user can retry after a wrong or failed
                // attempt; if the coroutine is cancelled this is skipped, but busy is discarded
                // with the composition anyway.
                busy = false
            }
        }
    }

    // Each edit clears the previous error, so a stale message never sits next to a changed
    // password.
    OutlinedTextField(
        value = password,
        onValueChange = { password = it; error = null },
        modifier = Modifier.fillMaxWidth(),
        label = ComposableSingletonsSetupScreen.passwordLabel,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Go),
        keyboardActions = KeyboardActions(onGo = { unlock() }),
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
    )
    error?.let { Text(it, color = PortalColors.red) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Button(onClick = unlock, enabled = password.isNotEmpty() && !busy, content = ComposableSingletonsSetupScreen.unlockLabel)
        // Skip is disabled while an unlock is in flight, so the two actions cannot run together.
        TextButton(onClick = vm::skipPassword, enabled = !busy, content = ComposableSingletonsSetupScreen.skipLabel)
    }
}
