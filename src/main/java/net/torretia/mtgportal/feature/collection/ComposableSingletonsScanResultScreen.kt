package net.torretia.mtgportal.feature.collection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R

/**
 * These are capture-free button labels shared across recompositions.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$ScanResultScreenKt` {
  internal val `lambda$_1298888218`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1298888218, false, @Composable { _: RowScope ->
        Text(stringResource(R.string.scan_result_again))
      }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$1792410559`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1792410559, false, @Composable { _: RowScope ->
        Text(stringResource(R.string.scan_add_open_binder))
      }) as Function3<RowScope, Composer, Int, Unit>

  /**
   * This shows the same text as the first lambda but is a separate instance with its own key, so
   * the two slots stay distinct groups.
   */
  internal val `lambda$_1553262151`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1553262151, false, @Composable { _: RowScope ->
        Text(stringResource(R.string.scan_result_again))
      }) as Function3<RowScope, Composer, Int, Unit>
}
