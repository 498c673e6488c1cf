package net.torretia.mtgportal.feature.collection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.theme.PortalColors

/**
 * Each lambda here captures nothing, so one shared instance serves every composition instead of a
 * new one per recomposition. The cast is unchecked because composableLambdaInstance returns a
 * generic lambda type.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$BinderPickerKt` {
  /**
   * The integer is the group key and false marks the lambda untracked. With no captured values,
   * nothing can invalidate it. The Int parameter carries the caller's changed flags.
   */
  internal val `lambda$_936157271`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-936157271, false, @Composable {
        Text(stringResource(R.string.scan_add_target))
      }) as Function2<Composer, Int, Unit>

  internal val `lambda$_971585757`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-971585757, false, @Composable {
        Text(stringResource(R.string.binder_filter))
      }) as Function2<Composer, Int, Unit>

  internal val `lambda$_238704320`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-238704320, false, @Composable {
        Text(stringResource(R.string.scan_add_no_binder))
      }) as Function2<Composer, Int, Unit>

  internal val `lambda$_1146538979`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1146538979, false, @Composable {
        Text(stringResource(R.string.nav_lists))
      }) as Function2<Composer, Int, Unit>

  internal val `lambda$_166173658`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-166173658, false, @Composable {
        Text(stringResource(R.string.nav_binders))
      }) as Function2<Composer, Int, Unit>

  // Header item above the suggested binders
  internal val `lambda$1841925601`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1841925601, false, @Composable { _: LazyItemScope ->
        Text(
          stringResource(R.string.binder_suggested),
          modifier = Modifier.padding(top = 4.dp),
          color = PortalColors.accent,
          style = MaterialTheme.typography.labelLarge,
        )
      }) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * RowScope lambdas fit button content slots, and the scope receiver is ignored.
   */
  internal val `lambda$1187737424`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1187737424, false, @Composable { _: RowScope ->
        Text(stringResource(R.string.scan_add_new_binder_ok))
      }) as Function3<RowScope, Composer, Int, Unit>

  /**
   * This label uses the platform cancel string, not an app resource.
   */
  internal val `lambda$1758009230`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1758009230, false, @Composable { _: RowScope ->
        Text(stringResource(android.R.string.cancel))
      }) as Function3<RowScope, Composer, Int, Unit>
}
