/*
 * Supplies the binder note dialog's text as composable lambdas (title, hint and three button
 * labels), each read from string resources when composed; as vals of one object, each lambda is
 * created once and reused.
 */
package net.torretia.mtgportal.core.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R

/**
 * Shared composable lambdas for the binder note dialogs: button labels, title and hint.
 */
object ComposableSingletonsBinderNote {
    /**
     * Reads the platform's OK string, not an app resource; the RowScope receiver lets it fill a
     * button's content slot.
     */
    internal val okButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(android.R.string.ok))
    }

    internal val titleText: @Composable () -> Unit = {
        Text(stringResource(R.string.binder_note_title))
    }

    internal val hintText: @Composable () -> Unit = {
        Text(stringResource(R.string.binder_note_hint))
    }

    internal val saveButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.binder_note_save))
    }

    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }
}
