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
  val lambda1785001658: @Composable RowScope.() -> Unit = @Composable {
    // maxLines = 1 keeps icon and label on one line; with the default overflow a long translation
    // is clipped, not wrapped. The icon is prepended outside the resource, so translations never
    // carry it.
    Text(text = "＋ " + stringResource(R.string.deck_add), maxLines = 1)
  }

  @JvmField
  val lambda506676465: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "📷 " + stringResource(R.string.deck_scan), maxLines = 1)
  }

  @JvmField
  val lambda2073531441: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "⚙ " + stringResource(R.string.deck_format), maxLines = 1)
  }

  @JvmField
  val lambda1963667624: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "🖼 " + stringResource(R.string.deck_cover), maxLines = 1)
  }

  @JvmField
  val lambda1869028662: @Composable LazyGridItemScope.() -> Unit = @Composable {
    // The 16.dp padding and dim colour mark this as a placeholder rather than a deck entry.
    Text(text = stringResource(R.string.deck_empty),
        modifier = Modifier
      .padding(16.dp), color = PortalColors.textDim
    )
  }

  @JvmField
  val lambdaMinus1073719421: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "🗑 " + stringResource(R.string.deck_delete_empty))
  }

  @JvmField
  val lambdaMinus1622371296: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_take_out))
  }

  @JvmField
  val lambda731550747: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "🖼 " + stringResource(R.string.deck_cover_use))
  }

  @JvmField
  val lambdaMinus24026103: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.common_ok))
  }

  /**
   * Cancel is defined three times; each field backs its own slot, so editing one leaves the others
   * unchanged.
   */
  @JvmField
  val lambda503367947: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.common_cancel))
  }

  @JvmField
  val lambdaMinus1634340336: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_take_out_qty))
  }

  @JvmField
  val lambda1554762824: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_add_search))
  }

  @JvmField
  val lambda400790144: @Composable RowScope.() -> Unit = @Composable {
    // Literal text, the same in every locale.
    Text(text = "+1")
  }

  @JvmField
  val lambdaMinus418435434: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_cover_title))
  }

  @JvmField
  val lambda1942537359: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.common_cancel))
  }

  @JvmField
  val lambdaMinus1092853931: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_format))
  }

  @JvmField
  val lambda486693419: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_commander_none))
  }

  @JvmField
  val lambda1773698364: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.deck_save))
  }

  @JvmField
  val lambda2062517754: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.common_cancel))
  }
}
