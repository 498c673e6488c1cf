/*
 * Holds each piece of text content as a composable lambda created once in a singleton, so callers
 * can pass the same instance rather than a new lambda each time; every lambda resolves its string
 * resource during composition.
 */
package net.torretia.mtgportal.feature.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.theme.PortalColors

object ComposableSingletons {
    // Shared composable content used by the activity screen's buttons, list and dialog
    object ActivityScreenKt {
        /**
         * The RowScope receiver matches Material 3 button content slots; clearLambda, okLambda and
         * cancelLambda have the same shape.
         */
        internal val refreshLambda: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.act_refresh)
            )
        }

        internal val clearLambda: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.act_clear)
            )
        }

        /**
         * The LazyItemScope receiver means this runs only inside a lazy list item, and it is drawn
         * in the dimmed text color.
         */
        internal val emptyLambda: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = stringResource(R.string.act_empty),
                color = PortalColors.textDim
            )
        }

        /**
         * With no receiver, this fits plain content slots such as a dialog's text parameter.
         */
        internal val clearConfirmLambda: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.act_clear_confirm)
            )
        }

        internal val okLambda: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.common_ok)
            )
        }

        internal val cancelLambda: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.common_cancel)
            )
        }
    }
}
