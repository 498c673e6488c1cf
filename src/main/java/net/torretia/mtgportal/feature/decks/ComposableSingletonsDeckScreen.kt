/*
 * Holds fixed Text labels as ready-made composable lambdas for the deck screen's buttons, dialog
 * titles, search field and grid. Each field belongs to a singleton object, so its lambda is
 * created once when the object loads and the same instance is passed every time a slot needs it.
 * @JvmField exposes each one as a plain static field. The receiver type decides where a lambda
 * fits: RowScope for Material3 button content, LazyGridItemScope for a grid item, and no receiver
 * for title or placeholder slots.
 */
package net.torretia.mtgportal.feature.decks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.theme.PortalColors

object ComposableSingletonsDeckScreen {
  @JvmField
  val addLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "＋ " + stringResource(R.string.deck_add), maxLines = 1)
  }

  @JvmField
  val scanLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "📷 " + stringResource(R.string.deck_scan), maxLines = 1)
  }

  @JvmField
  val formatLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "⚙ " + stringResource(R.string.deck_format), maxLines = 1)
  }

  @JvmField
  val coverLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "🖼 " + stringResource(R.string.deck_cover), maxLines = 1)
  }

  @JvmField
  val emptyItem: @Composable LazyGridItemScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_empty),
        modifier = Modifier
      .padding(16.dp), color = PortalColors.textDim
    )
  }

  /**
   * Unlike the top-bar labels, this has no maxLines limit, so a long translation can wrap.
   */
  @JvmField
  val deleteEmptyLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "🗑 " + stringResource(R.string.deck_delete_empty))
  }

  @JvmField
  val takeOutLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_take_out))
  }

  @JvmField
  val useAsCoverLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "🖼 " + stringResource(R.string.deck_cover_use))
  }

  @JvmField
  val okLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.common_ok))
  }

  /**
   * This, coverCancelLabel and formatCancelLabel all show common_cancel. Each is a separate field,
   * one for each dialog.
   */
  @JvmField
  val addCancelLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.common_cancel))
  }

  @JvmField
  val takeOutQuantityTitle: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_take_out_qty))
  }

  @JvmField
  val addSearchPlaceholder: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_add_search))
  }

  /**
   * A literal string, so it stays the same in every locale.
   */
  @JvmField
  val plusOneLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "+1")
  }

  @JvmField
  val coverTitle: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_cover_title))
  }

  @JvmField
  val coverCancelLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.common_cancel))
  }

  @JvmField
  val formatTitle: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_format))
  }

  /**
   * Has no receiver, so it fits a plain composable slot rather than button content.
   */
  @JvmField
  val noCommanderLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_commander_none))
  }

  @JvmField
  val saveLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_save))
  }

  @JvmField
  val formatCancelLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.common_cancel))
  }
}
