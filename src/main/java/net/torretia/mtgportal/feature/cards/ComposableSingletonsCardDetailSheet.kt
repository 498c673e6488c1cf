/*
 * Holds fixed button-content lambdas for the card detail sheet. Each has a RowScope receiver, so
 * it fits row-style slots such as button content. Because they are object fields, callers reuse
 * the same instance on every composition.
 */
package net.torretia.mtgportal.feature.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R

/** Capture-free button contents shared by the card detail sheet. */
internal object ComposableSingletonsCardDetailSheet {
  internal val moveLabel: @Composable RowScope.() -> Unit =
      {
        Text(
      	text = stringResource(R.string.detail_move)
        )
      }

  /**
   * Literal text, not a string resource, so it stays the same in every locale; the minus sign is
   * not an ASCII hyphen.
   */
  internal val minusOneLabel: @Composable RowScope.() -> Unit =
      {
        Text(
      	text = "−1"
        )
      }

  internal val flipLabel: @Composable RowScope.() -> Unit =
      {
        Text(
      	text = stringResource(R.string.detail_flip)
        )
      }

  internal val plusOneLabel: @Composable RowScope.() -> Unit =
      {
        Text(
      	text = "+1"
        )
      }
}
