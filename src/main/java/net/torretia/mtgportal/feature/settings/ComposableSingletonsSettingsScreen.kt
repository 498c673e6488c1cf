package net.torretia.mtgportal.feature.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R

// Shared button and label contents of the settings screen.
object ComposableSingletonsSettingsScreen {
    /**
     * A literal rather than a string resource, so it reads the same in every locale.
     */
    internal val serverPlaceholder: @Composable () -> Unit = { Text("https://mtg.example.org") }

    internal val saveTestLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_save_test)) }

    internal val unlockLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_unlock)) }

    internal val lockLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_lock)) }

    internal val openAdminLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_open)) }

    internal val openExportLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_export_open)) }

    internal val sourceLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_source)) }

    internal val licenseLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_license_open)) }

    internal val updateCheckLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.update_check)) }

    /**
     * [unlockTitle] and [passwordLabel] take no RowScope receiver, so they suit title and label slots rather
     * than button content.
     */
    internal val unlockTitle: @Composable () -> Unit = { Text(stringResource(R.string.unlock_title)) }

    internal val passwordLabel: @Composable () -> Unit = { Text(stringResource(R.string.unlock_password)) }

    internal val unlockSubmitLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.unlock_submit)) }

    /**
     * Uses the same resource as [ComposableSingletonsAdminScreen.cancelLabel] but is a separate instance, so
     * nothing is shared across screens.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_cancel)) }
}
