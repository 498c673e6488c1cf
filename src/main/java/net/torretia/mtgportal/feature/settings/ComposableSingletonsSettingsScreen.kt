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
    internal val `lambda-1`: @Composable () -> Unit = { Text("https://mtg.example.org") }

    internal val `lambda-2`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_save_test)) }

    internal val `lambda-3`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_unlock)) }

    internal val `lambda-4`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_lock)) }

    internal val `lambda-5`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_open)) }

    internal val `lambda-6`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_export_open)) }

    internal val `lambda-7`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_source)) }

    internal val `lambda-8`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_license_open)) }

    internal val `lambda-9`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.update_check)) }

    /**
     * lambda-10 and lambda-11 take no RowScope receiver, so they suit title and label slots rather
     * than button content.
     */
    internal val `lambda-10`: @Composable () -> Unit = { Text(stringResource(R.string.unlock_title)) }

    internal val `lambda-11`: @Composable () -> Unit = { Text(stringResource(R.string.unlock_password)) }

    internal val `lambda-12`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.unlock_submit)) }

    /**
     * Uses the same resource as lambda-10 in the admin object but is a separate instance, so
     * nothing is shared across screens.
     */
    internal val `lambda-13`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_cancel)) }
}
