/*
 * Holds button labels as RowScope composable lambdas that each resolve one string resource at
 * composition time. They fit Material 3 button content slots and follow the current locale.
 */
package net.torretia.mtgportal.feature.collection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R

object ComposableSingletonsHandoverScreen {
  /**
   * Each label is a bare Text with no modifier or style, so its color and typography come from the
   * enclosing button's defaults.
   */
  internal val discardLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.handover_discard))
  }

  internal val exportLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.handover_export))
  }

  internal val confirmLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.handover_confirm))
  }

  internal val saveLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.handover_save))
  }

  internal val shareLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.handover_share))
  }
}
