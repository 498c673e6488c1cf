/*
 * Holds the deck-list screen's fixed labels as composable lambdas on a singleton, each created
 * once and exposed as a static field. The search field, the empty and no-results grid items, the
 * add button icon and the new-deck dialog take their content from these fields.
 */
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
  val searchPlaceholder: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.decks_search))
  }

  /**
   * A literal glyph with no string resource, so it is the same in every locale.
   */
  @JvmField
  val clearSearchLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "✕")
  }

  @JvmField
  val emptyItem: @Composable LazyGridItemScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.decks_empty),
        color = PortalColors.textDim
    )
  }

  /**
   * Shown when a search matches no decks. emptyItem covers the case of no decks at all.
   */
  @JvmField
  val noResultsItem: @Composable LazyGridItemScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.decks_search_none),
        color = PortalColors.textDim
    )
  }

  /**
   * Its text colour is the screen background colour, so it is visible only on a surface of another
   * colour.
   */
  @JvmField
  val addIcon: @Composable () -> Unit = @Composable {
    Text(text = "+",
        color = PortalColors.bg,
        fontSize = 26.sp
    )
  }

  @JvmField
  val newOkLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.decks_new_ok))
  }

  /**
   * Uses the platform's android.R.string.cancel, while the deck screen's cancel labels use the
   * app's own common_cancel.
   */
  @JvmField
  val cancelLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(android.R.string.cancel))
  }

  @JvmField
  val newTitle: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.decks_new))
  }
}
