package net.torretia.mtgportal.feature.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R

// Shared button and label contents of the setup screen.
object ComposableSingletonsSetupScreen {
    internal val `lambda-1`: @Composable () -> Unit = { Text(stringResource(R.string.setup_server)) }

    /**
     * Same literal as in the settings object. Each object holds its own copy, and neither is
     * translated.
     */
    internal val `lambda-2`: @Composable () -> Unit = { Text("https://mtg.example.org") }

    internal val `lambda-3`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.setup_connect)) }

    /**
     * Reuses the unlock strings of the settings screen.
     */
    internal val `lambda-4`: @Composable () -> Unit = { Text(stringResource(R.string.unlock_password)) }

    internal val `lambda-5`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.unlock_submit)) }

    internal val `lambda-6`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.setup_skip)) }
}
