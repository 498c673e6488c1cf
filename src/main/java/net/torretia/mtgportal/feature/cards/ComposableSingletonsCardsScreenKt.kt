@file:Suppress("ClassName", "RedundantVisibilityModifier")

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
internal object ComposableSingletonsCardsScreenKt {
  internal val `lambda-1461786395`: @Composable LazyGridItemScope.() -> Unit =
      {
        Text(
        	text = stringResource(R.string.cards_collection_empty),
        	color = PortalColors.textDim,
        )
      }

  /**
   * A Spacer with only bottom padding takes up 64dp of height and no width, so this item adds
   * blank room to the grid.
   */
  internal val `lambda-953526125`: @Composable LazyGridItemScope.() -> Unit =
      {
        Spacer(modifier = Modifier.padding(bottom = 64.dp))
      }

  /**
   * The arrow is joined outside the string resource, so translations never include it.
   */
  internal val `lambda-398712443`: @Composable RowScope.() -> Unit =
      {
        Text(
        	text = "← " + stringResource(R.string.binder_back),
        	color = PortalColors.textDim, fontSize = 13.sp,
        )
      }

  internal val `lambda-864541052`: @Composable () -> Unit =
      {
        Text(stringResource(R.string.cards_search))
      }

  internal val `lambda10492198`: @Composable LazyGridItemScope.() -> Unit =
      {
        Text(
        	text = stringResource(R.string.cards_empty),
        	color = PortalColors.textDim,
        )
      }

  internal val `lambda-947816836`: @Composable RowScope.() -> Unit =
      {
        Text(
      	text = stringResource(R.string.cards_select_none)
        )
      }

  internal val `lambda135800749`: @Composable BoxScope.() -> Unit =
      {
        AppIconView(Icons.Filter, PortalColors.text)
      }

  internal val `lambda645210733`: @Composable () -> Unit =
      {
        AppIconView(Icons.Sort, PortalColors.text)
      }

  internal val `lambda1360902308`: @Composable LazyGridItemScope.() -> Unit =
      {
        Loading()
      }

  internal val `lambda1521270`: @Composable () -> Unit =
      {
        AppIconView(Icons.Close, PortalColors.text)
      }

  /**
   * This has the same content as `lambda1360902308`, but it is a separate instance, so editing one
   * leaves the other unchanged.
   */
  internal val `lambda1401096810`: @Composable LazyGridItemScope.() -> Unit =
      {
        Loading()
      }

  internal val `lambda1574875042`: @Composable () -> Unit =
      {
        Text(stringResource(R.string.cards_search_set))
      }

  internal val `lambda1959521171`: @Composable RowScope.() -> Unit =
      {
        Text(stringResource(R.string.cards_select_all))
      }

  internal val `lambda-102659741`: @Composable () -> Unit =
      {
        AppIconView(Icons.Search, PortalColors.textDim)
      }

  /**
   * This is the only icon here given an explicit size; the others use AppIconView's own size.
   */
  internal val `lambda-1738573591`: @Composable () -> Unit =
      {
        AppIconView(Icons.Close, PortalColors.textDim, size = 20.dp)
      }

  internal val `lambda1904785544`: @Composable RowScope.() -> Unit =
      {
        Text(stringResource(R.string.cards_filter_reset))
      }

  /**
   * This is the same label as the move button in ComposableSingletonsCardDetailSheetKt; edit both
   * to keep them matching.
   */
  internal val `lambda-1358131484`: @Composable RowScope.() -> Unit =
      {
        Text(
      	text = stringResource(R.string.detail_move)
        )
      }

  internal val `lambda612902699`: @Composable RowScope.() -> Unit =
      {
        Text(stringResource(R.string.common_cancel))
      }
}
