/*
 * Holds three shared composable lambdas that each show one localized string: a search placeholder,
 * a dimmed grid item for an empty filter result, and a small 11sp label drawn inside a row.
 */
package net.torretia.mtgportal.feature.reserved

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.theme.PortalColors

public object ComposableSingletonsReservedScreen {
  internal val searchPlaceholder: @Composable () -> Unit = {
    Text(text = stringResource(R.string.reserved_search))
  }

  /**
   * The LazyGridItemScope receiver means this lambda can only be used as lazy grid item content.
   */
  internal val noMatchesItem: @Composable LazyGridItemScope.() -> Unit = {
    Text(text = stringResource(R.string.reserved_empty_filter), color = PortalColors.textDim)
  }

  internal val cardmarketLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.cardmarket), fontSize = 11.sp)
  }
}
