package net.torretia.mtgportal.feature.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.theme.PortalColors

// Shared button and label contents of the admin screen.
object ComposableSingletonsAdminScreen {
    /**
     * Each field holds one lambda instance, so every use passes the same object. The text is
     * looked up by stringResource when composed, so it follows the current locale.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_sync)) }

    internal val `lambda-2`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_upload)) }

    internal val `lambda-3`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_images)) }

    /**
     * Has no RowScope receiver, unlike the button contents, so it fits a plain composable slot.
     */
    internal val `lambda-4`: @Composable () -> Unit = { Text(stringResource(R.string.admin_random_count)) }

    internal val `lambda-5`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_save)) }

    internal val `lambda-6`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_backup)) }

    internal val `lambda-7`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_restore)) }

    /**
     * The only admin label with its own color, PortalColors.red.
     */
    internal val `lambda-8`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.admin_reset), color = PortalColors.red)
    }

    internal val `lambda-9`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_ok)) }

    internal val `lambda-10`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_cancel)) }

    internal val `lambda-11`: @Composable () -> Unit = { Text(stringResource(R.string.admin_import_interval)) }

    internal val `lambda-12`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.admin_import_save)) }
}
