/*
 * Holds fixed text slots as composable lambdas that each read one string resource when they run.
 * The shown text therefore follows the current locale and configuration rather than being fixed
 * when the object is created. The plain lambdas fit title, placeholder and label slots, and the
 * RowScope ones fit button content.
 */
package net.torretia.mtgportal.feature.collection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.theme.PortalColors

/**
 * Each lambda here captures nothing, so one shared instance serves every composition instead of a
 * new one per recomposition.
 */
object ComposableSingletonsBinderPicker {
  internal val titleText: @Composable () -> Unit = {
    Text(stringResource(R.string.scan_add_target))
  }

  internal val filterPlaceholder: @Composable () -> Unit = {
    Text(stringResource(R.string.binder_filter))
  }

  internal val noBinderText: @Composable () -> Unit = {
    Text(stringResource(R.string.scan_add_no_binder))
  }

  internal val listsLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.nav_lists))
  }

  internal val bindersLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.nav_binders))
  }

  // Header item above the suggested binders
  internal val suggestedHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
      stringResource(R.string.binder_suggested),
      modifier = Modifier.padding(top = 4.dp),
      color = PortalColors.accent,
      style = MaterialTheme.typography.labelLarge,
    )
  }

  /**
   * The RowScope receiver lets this be passed straight in as the content of Material 3 buttons,
   * whose content lambdas take RowScope.
   */
  internal val newBinderOkLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.scan_add_new_binder_ok))
  }

  /**
   * This uses the platform's own cancel string instead of an app resource, so it follows the
   * system translation.
   */
  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(android.R.string.cancel))
  }
}
