package net.torretia.mtgportal.feature.collection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R

/**
 * These are capture-free button labels shared across recompositions.
 */
object ComposableSingletonsScanResultScreen {
  internal val scanAgainLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.scan_result_again))
  }

  internal val openBinderLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.scan_add_open_binder))
  }

  /**
   * This shows the same text as [scanAgainLabel] but is a separate instance with its own key, so
   * the two slots stay distinct groups.
   */
  internal val scanAgainAfterSaveLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.scan_result_again))
  }
}
