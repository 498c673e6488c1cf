/*
 * Holds fixed composable lambdas for the admin screen's buttons and fields. Each one, when invoked
 * during composition, looks up a localized string with stringResource and shows it in a Material3
 * Text. Because they are vals on an object, every caller gets the same lambda instance, while the
 * string lookup runs at each composition and so follows the current locale.
 */
package net.torretia.mtgportal.feature.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.theme.PortalColors

// Shared button and label contents of the admin screen.
object ComposableSingletonsAdminScreen {
    internal val syncLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_sync)) }

    internal val uploadLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_upload)) }

    internal val imagesLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_images)) }

    /**
     * Takes no RowScope receiver, so unlike the button labels it fits slots typed () -> Unit, such
     * as a text field's label; importIntervalLabel is the same kind.
     */
    internal val randomCountLabel: @Composable () -> Unit = { Text(stringResource(R.string.admin_random_count)) }

    internal val saveLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_save)) }

    internal val backupLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_backup)) }

    internal val restoreLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_restore)) }

    /**
     * The only admin label with its own color, PortalColors.red.
     */
    internal val resetLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.admin_reset), color = PortalColors.red)
    }

    internal val okLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_ok)) }

    internal val cancelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_cancel)) }

    internal val importIntervalLabel: @Composable () -> Unit = { Text(stringResource(R.string.admin_import_interval)) }

    internal val importSaveLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_import_save)) }
}
