package net.torretia.mtgportal.feature.decks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.theme.PortalColors

object ComposableSingletonsDecksScreen {
  @JvmField
  val lambda231683768: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.decks_search))
  }

  @JvmField
  val lambda608697234: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "✕")
  }

  @JvmField
  val lambdaMinus1757475334: @Composable LazyGridItemScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.decks_empty),
        color = PortalColors.textDim
    )
  }

  @JvmField
  val lambdaMinus1495223951: @Composable LazyGridItemScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.decks_search_none),
        color = PortalColors.textDim
    )
  }

  @JvmField
  val lambda1638610749: @Composable () -> Unit = @Composable {
    // Drawn in the background colour, so the plus shows only on a container filled with another
    // colour.
    Text(text = "+",
        color = PortalColors.bg,
        fontSize = 26.sp
    )
  }

  @JvmField
  val lambdaMinus1623173438: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.decks_new_ok))
  }

  @JvmField
  val lambdaMinus2057679036: @Composable RowScope.() -> Unit = @Composable {
    // Uses the platform cancel string, not R.string.common_cancel, so its wording follows the
    // system translation and can differ from other Cancel labels.
    Text(text = stringResource(android.R.string.cancel))
  }

  @JvmField
  val lambda1822148873: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.decks_new))
  }
}
