/*
 * Supplies fixed composable content for the binders screen: an empty-list message, button labels
 * for the delete, rename and new-deck actions, a plus icon, and a rename title with a help button.
 * Each value is created once on the object, so every caller gets the same lambda instance.
 */
package net.torretia.mtgportal.feature.binders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.components.HelpButton
import net.torretia.mtgportal.core.ui.theme.PortalColors

// Shared instances of the binders screen's composable lambdas that capture no state.
internal object BindersScreenSingletons {
    /**
     * The LazyItemScope receiver means this can only be used as lazy list item content.
     */
    internal val emptyState: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.binders_empty),
            color = PortalColors.textDim,
        )
    }

    internal val deleteLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.binders_delete))
    }

    internal val renameLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.binders_rename))
    }

    /**
     * The plus sign uses the theme background colour, so it only shows up on a container of a
     * different colour.
     */
    internal val addIcon: @Composable () -> Unit = {
        Text("+", color = PortalColors.bg, fontSize = 26.sp)
    }

    internal val renameTitleRow: @Composable () -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The title comes first, and the help button sits after it, left-aligned and
            // vertically centred.
            Text(stringResource(R.string.binders_rename_title))
            HelpButton(stringResource(R.string.binders_rename_hint))
        }
    }

    internal val renameOkLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.binders_rename_ok))
    }

    /**
     * Both cancel labels use the platform's cancel string instead of an app resource.
     */
    internal val renameCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(android.R.string.cancel))
    }

    internal val createOkLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.decks_new_ok))
    }

    internal val createCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(android.R.string.cancel))
    }
}
