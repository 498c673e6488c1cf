/*
 * Shows a binder note in two ways: a clickable indicator that opens the note in a read-only
 * dialog, and an inline block that also lets editors open an edit dialog. A save runs on a
 * coroutine scope tied to the composition and calls the collection write service with the binder
 * and the typed text. On success it closes the editor and passes the note from the response to
 * onSaved. Callers own the note value; these composables only read it and report changes.
 */
package net.torretia.mtgportal.core.ui.components

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.theme.PortalColors

/**
 * A note attached to a binder: read-only for visitors, editable for those
 * allowed to edit.
 *
 * Two facets, same data:
 *  - [NoteIcon]: a 📝 indicator that shows the note in a dialog, only
 *    composed when a note exists.
 *  - [NoteBlock]: the note inline + an add/edit affordance for editors.
 */

/** Read-only 📝 indicator (renders nothing when there's no note). */
@Composable
fun NoteIcon(title: String, note: String, modifier: Modifier = Modifier) {
    // An empty note composes nothing, so the dialog flag exists only while there is a note.
    if (note.isEmpty()) return
    var showDialog by remember { mutableStateOf(false) }
    Text(
        text = "📝",
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable { showDialog = true }
            .padding(horizontal = 4.dp, vertical = 2.dp),
        fontSize = 15.sp,
    )
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = { TextButton(onClick = { showDialog = false }, content = ComposableSingletonsBinderNote.okButtonLabel) },
            title = { Text(title) },
            text = { Text(note, lineHeight = 20.sp) },
        )
    }
}

/**
 * The note shown inline (muted) plus an add/edit affordance when [canEdit].
 * Hidden entirely for visitors when there's no note.
 */
@Composable
fun NoteBlock(
    binder: String,
    note: String,
    canEdit: Boolean,
    modifier: Modifier = Modifier,
    onSaved: (String) -> Unit = {},
) {
    var editing by remember { mutableStateOf(false) }
    val container = appContainer()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val resources = LocalResources.current

    // Visitors with no note get nothing. The state, scope and context reads above still run on
    // every composition because they come before this return.
    if (note.isEmpty() && !canEdit) return

    // Keyed so the callback is rebuilt when the binder, onSaved or the other captured values
    // change, instead of keeping the old ones.
    val onSave: (String) -> Unit = remember(scope, container, binder, onSaved, context, resources) {
        { text: String ->
            scope.launch {
                // On success the dialog closes and onSaved gets the note from the response, not
                // the raw draft. On either error the dialog stays open for a retry and a long
                // toast shows the message. A network error with no message uses an empty string.
                when (val r = container.collectionWrite.setBinderNote(binder, text)) {
                    is ApiResult.Success -> {
                        editing = false
                        onSaved(r.data.note)
                    }
                    is ApiResult.HttpError ->
                        Toast.makeText(context, resources.getString(R.string.binder_note_failed, r.message), Toast.LENGTH_LONG).show()
                    is ApiResult.NetworkError ->
                        Toast.makeText(context, resources.getString(R.string.binder_note_failed, r.cause.message ?: ""), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    Column(modifier) {
        // The spacer and text appear only when there is a note, so editors with none see just the
        // add button.
        if (note.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text(note, fontSize = 14.sp, lineHeight = 20.sp)
        }
        if (canEdit) {
            TextButton(onClick = { editing = true }, contentPadding = PaddingValues(0.dp)) {
                Text(
                    if (note.isEmpty()) stringResource(R.string.binder_note_add) else stringResource(R.string.binder_note_edit),
                    color = PortalColors.textDim,
                    fontSize = 13.sp,
                )
            }
        }
    }

    if (editing) {
        NoteDialog(note = note, onDismiss = { editing = false }, onSave = onSave)
    }
}

@Composable
private fun NoteDialog(note: String, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // Seeded from the note once. The dialog leaves composition when editing ends, so each
    // reopening starts from the latest note.
    var draft by remember { mutableStateOf(note) }
    // Save is enabled only when the trimmed draft differs from the note. With note "abc", the
    // draft "abc  " trims to "abc" and stays disabled, while "abcd" enables it. An edit that would
    // push the draft past 4000 characters is dropped whole, not cut to fit.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSave(draft) }, enabled = draft.trim() != note) {
                Text(stringResource(R.string.binder_note_save))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsBinderNote.cancelButtonLabel) },
        title = { Text(stringResource(R.string.binder_note_title)) },
        text = {
            OutlinedTextField(
                value = draft,
                onValueChange = { if (it.length <= 4000) draft = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = ComposableSingletonsBinderNote.hintText,
                minLines = 4,
                maxLines = 12,
            )
        },
    )
}
