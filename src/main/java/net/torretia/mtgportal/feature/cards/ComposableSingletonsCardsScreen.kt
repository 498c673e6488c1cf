/*
 * Supplies fixed composable lambdas for the cards screen: grid items, icons, button labels and
 * search placeholders. Each is an object field, so callers pass the same instance on every
 * composition. Each receiver type decides which slot a field fits: LazyGridItemScope for grid item
 * content, RowScope for row-style button content, and BoxScope or no receiver for icon and
 * placeholder slots. Resource strings are read at composition time, so they follow the current
 * locale.
 */
package net.torretia.mtgportal.feature.cards

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.icons.AppIconView
import net.torretia.mtgportal.core.ui.icons.Icons
import net.torretia.mtgportal.core.ui.theme.PortalColors

/** Capture-free grid items, icons and button contents shared by the cards screen. */
internal object ComposableSingletonsCardsScreen {
  /**
   * Grid item with the cards_collection_empty message in dim text; which state shows it is decided
   * where it is passed.
   */
  internal val collectionEmptyItem: @Composable LazyGridItemScope.() -> Unit =
      {
        Text(
        	text = stringResource(R.string.cards_collection_empty),
        	color = PortalColors.textDim,
        )
      }

  /**
   * The Spacer has no size of its own, so the 64dp bottom padding alone gives the item a height of
   * 64dp.
   */
  internal val bottomSpacerItem: @Composable LazyGridItemScope.() -> Unit =
      {
        Spacer(modifier = Modifier.padding(bottom = 64.dp))
      }

  /**
   * Only the text after the arrow comes from resources, so the arrow and its trailing space stay
   * the same in every locale.
   */
  internal val backLabel: @Composable RowScope.() -> Unit =
      {
        Text(
        	text = "← " + stringResource(R.string.binder_back),
        	color = PortalColors.textDim, fontSize = 13.sp,
        )
      }

  internal val searchPlaceholder: @Composable () -> Unit =
      {
        Text(stringResource(R.string.cards_search))
      }

  /**
   * Uses the same dim style as collectionEmptyItem, but shows the cards_empty string.
   */
  internal val noMatchesItem: @Composable LazyGridItemScope.() -> Unit =
      {
        Text(
        	text = stringResource(R.string.cards_empty),
        	color = PortalColors.textDim,
        )
      }

  internal val selectNoneLabel: @Composable RowScope.() -> Unit =
      {
        Text(
      	text = stringResource(R.string.cards_select_none)
        )
      }

  /**
   * Unlike the other icons, this one has a BoxScope receiver, so it type-checks only in slots that
   * run their content in a BoxScope.
   */
  internal val filterIcon: @Composable BoxScope.() -> Unit =
      {
        AppIconView(Icons.Filter, PortalColors.text)
      }

  internal val sortIcon: @Composable () -> Unit =
      {
        AppIconView(Icons.Sort, PortalColors.text)
      }

  internal val loadingItem: @Composable LazyGridItemScope.() -> Unit =
      {
        Loading()
      }

  internal val closeIcon: @Composable () -> Unit =
      {
        AppIconView(Icons.Close, PortalColors.text)
      }

  /**
   * This has the same content as loadingItem, but it is a separate instance, so editing one
   * leaves the other unchanged.
   */
  internal val loadingMoreItem: @Composable LazyGridItemScope.() -> Unit =
      {
        Loading()
      }

  /**
   * Placeholder for the set search field; like searchPlaceholder, it takes no receiver.
   */
  internal val setSearchPlaceholder: @Composable () -> Unit =
      {
        Text(stringResource(R.string.cards_search_set))
      }

  internal val selectAllLabel: @Composable RowScope.() -> Unit =
      {
        Text(stringResource(R.string.cards_select_all))
      }

  internal val searchIcon: @Composable () -> Unit =
      {
        AppIconView(Icons.Search, PortalColors.textDim)
      }

  /**
   * Same Close icon as closeIcon, but dim and fixed at 20dp, while closeIcon uses the text color
   * and AppIconView's default size.
   */
  internal val clearSearchIcon: @Composable () -> Unit =
      {
        AppIconView(Icons.Close, PortalColors.textDim, size = 20.dp)
      }

  internal val resetFiltersLabel: @Composable RowScope.() -> Unit =
      {
        Text(stringResource(R.string.cards_filter_reset))
      }

  /**
   * This is the same label as the move button in ComposableSingletonsCardDetailSheet; edit both
   * to keep them matching.
   */
  internal val moveLabel: @Composable RowScope.() -> Unit =
      {
        Text(
      	text = stringResource(R.string.detail_move)
        )
      }

  /**
   * Uses the shared common_cancel string rather than a screen-specific one.
   */
  internal val cancelLabel: @Composable RowScope.() -> Unit =
      {
        Text(stringResource(R.string.common_cancel))
      }
}
