/*
 * Keeps the retry button's label as one composable lambda, created once and reused wherever it is
 * passed.
 */
package net.torretia.mtgportal.core.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R

/**
 * Shared label for the retry button.
 */
object ComposableSingletonsErrorRetry {
    /**
     * The RowScope receiver lets this serve as a button's content slot.
     */
    internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_retry))
    }
}
