/*
 * Holds fixed composable lambdas for the setup screen. Those with a RowScope receiver fit button
 * content, and the rest fit label or placeholder slots; each shows a Text resolved from a string
 * resource during composition.
 */
package net.torretia.mtgportal.feature.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R

// Shared button and label contents of the setup screen.
object ComposableSingletonsSetupScreen {
    internal val serverLabel: @Composable () -> Unit = { Text(stringResource(R.string.setup_server)) }

    /**
     * Shows a literal example address rather than a resource, so it is not localized.
     */
    internal val serverPlaceholder: @Composable () -> Unit = { Text("https://mtg.example.org") }

    internal val connectLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.setup_connect)) }

    internal val passwordLabel: @Composable () -> Unit = { Text(stringResource(R.string.unlock_password)) }

    internal val unlockLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.unlock_submit)) }

    internal val skipLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.setup_skip)) }
}
