package net.torretia.mtgportal.feature.collection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R

/**
 * These are capture-free button labels for the handover screen, each created once rather than per
 * recomposition.
 */
object ComposableSingletonsHandoverScreen {
  internal val `lambda$_1002169949`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.handover_discard))
  }

  internal val `lambda$_31355931`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.handover_export))
  }

  internal val `lambda$_792650794`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.handover_confirm))
  }

  internal val `lambda$421878452`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.handover_save))
  }

  internal val `lambda$1841856701`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.handover_share))
  }
}
