/*
 * Shows the collection handover screen, backed by a HandoverViewModel that is created from the app
 * container and whose state is collected as Compose state. When nothing is pending, the screen
 * offers only an export. Once an export is pending, it shows the card count, share and save
 * actions for the staged file, and confirm and discard buttons. Any state message is shown below
 * either branch.
 */
package net.torretia.mtgportal.feature.collection

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import java.io.File
import java.io.FileInputStream
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.HelpButton

/**
 * Handover of the collection via CSV: export it, hand the staged file over by sharing it
 * or saving it to a user-chosen document, then confirm or discard the pending export.
 */
@Composable
fun HandoverScreen() {
    val container = appContainer()
    // The factory, and with it the captured container, is used only when no HandoverViewModel
    // exists yet for this owner.
    val vm: HandoverViewModel = viewModel(
        factory = viewModelFactory { initializer { HandoverViewModel(container) } },
    )
    val state by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // These are resolved during composition because stringResource is composable and cannot be
    // called inside the click lambdas below.
    val noneMsg = stringResource(R.string.handover_none)
    val resources = LocalResources.current

    // SAF: save the staged CSV to a user-chosen document by copying the file's bytes to that Uri.
    val createDoc = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv"),
    ) { target: Uri? ->
        val p = state.pending
        // The callback reads state.pending when the result arrives. A null target means the picker
        // was cancelled, so nothing is written.
        if (p != null && target != null) {
            // If the resolver returns no stream, the copy is skipped without any message. The use
            // blocks close both streams even when the copy fails.
            context.contentResolver.openOutputStream(target)?.use { out ->
                FileInputStream(vm.file(context, p)).use { input -> input.copyTo(out) }
            }
            // Do NOT clear pending here — the user still needs to confirm the import.
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.handover_title), style = MaterialTheme.typography.titleLarge)
            HelpButton(stringResource(R.string.handover_intro))
        }
        val p = state.pending
        if (p == null) {
            // Disabling on busy keeps a second tap from starting another export while one is
            // running.
            Button(
                onClick = { vm.export(context, noneMsg) },
                enabled = !state.busy,
                content = ComposableSingletonsHandoverScreen.exportLabel,
            )
        } else {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // p.cards is passed twice: the first picks the plural form, the second fills
                    // the format argument. For example, 3 selects the "other" form and shows 3.
                    Text(
                        pluralStringResource(R.plurals.handover_pending, p.cards, p.cards),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(stringResource(R.string.handover_step_import), style = MaterialTheme.typography.bodyMedium)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Share and save are not gated on busy.
                        OutlinedButton(
                            onClick = { share(context, vm.file(context, p)) },
                            content = ComposableSingletonsHandoverScreen.shareLabel,
                        )
                        // p.fileName is only the name suggested in the picker. The bytes are
                        // copied in createDoc's callback.
                        OutlinedButton(onClick = { createDoc.launch(p.fileName) }, content = ComposableSingletonsHandoverScreen.saveLabel)
                    }
                    Text(stringResource(R.string.handover_step_confirm), style = MaterialTheme.typography.bodyMedium)
                    Button(
                        onClick = { vm.confirm { n, cs -> resources.getQuantityString(R.plurals.handover_done, n, n, cs) } },
                        enabled = !state.busy,
                        content = ComposableSingletonsHandoverScreen.confirmLabel,
                    )
                    TextButton(onClick = { vm.discard() }, content = ComposableSingletonsHandoverScreen.discardLabel)
                }
            }
        }
        // The message is shown whether or not an export is pending.
        state.message?.let {
            Text(it, color = MaterialTheme.colorScheme.primary)
        }
    }
}

private fun share(context: Context, file: File) {
    // The authority must match a FileProvider declared with that name, and the file must lie under
    // one of its configured paths. Otherwise getUriForFile throws IllegalArgumentException.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/csv"
        putExtra(Intent.EXTRA_STREAM, uri)
        // Without this flag, the receiving app could not read the content Uri.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // The chooser is shown with a null title.
    context.startActivity(Intent.createChooser(send, null))
}
