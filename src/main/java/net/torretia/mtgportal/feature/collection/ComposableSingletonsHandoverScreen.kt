package net.torretia.mtgportal.feature.collection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R

/**
 * These are capture-free button labels for the handover screen, each created once rather than per
 * recomposition.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$HandoverScreenKt` {
  /**
   * Each key must stay distinct within this object. The false flag skips invalidation tracking,
   * which holds only while the lambda reads no captured state.
   */
  internal val `lambda$_1002169949`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1002169949, false, @Composable { _: RowScope ->
        Text(stringResource(R.string.handover_discard))
      }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$_31355931`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-31355931, false, @Composable { _: RowScope ->
        Text(stringResource(R.string.handover_export))
      }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$_792650794`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-792650794, false, @Composable { _: RowScope ->
        Text(stringResource(R.string.handover_confirm))
      }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$421878452`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(421878452, false, @Composable { _: RowScope ->
        Text(stringResource(R.string.handover_save))
      }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$1841856701`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1841856701, false, @Composable { _: RowScope ->
        Text(stringResource(R.string.handover_share))
      }) as Function3<RowScope, Composer, Int, Unit>
}
