/*
 * Holds fixed composable lambdas for the scanner screen: text labels, placeholders, one icon, list
 * spacer items and two lambdas that draw nothing. Each one sits in a private field and is handed
 * out through an internal getter. Callers pass a getter's result as slot content to buttons, text
 * fields or lazy lists. The text is read from string resources while composing, so it follows the
 * current locale without the lambda changing. Nothing here is mutable, and no call order is
 * required.
 */
package net.torretia.mtgportal.scanner

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Each lambda here captures nothing, so every getter returns the same instance on every call.
 * Composables that receive these see an unchanged parameter and can skip recomposition.
 */
internal object ComposableSingletonsScannerScreen
{
  // --- Lambdas of the scanner screen ---

  private val noCardImage: @Composable (String, Boolean, Modifier) -> Unit =
    { _, _, _ -> }

  // Fills the help slot with nothing; the String argument is ignored.
  private val noHelp: @Composable (String) -> Unit =
    { }

  // The RowScope receiver fits row-shaped content slots; the label only reads a string resource.
  private val closeLabel: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_close)) }

  private val searchLabel: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_search)) }

  private val bottomSpacerItem: @Composable LazyItemScope.() -> Unit =
    { Spacer(modifier = Modifier.padding(bottom = 24.dp)) }

  private val allSetsLabel: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_sets_all)) }

  private val clearSetsLabel: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_sets_clear)) }

  private val doneLabel: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_sets_done)) }

  private val setSearchPlaceholder: @Composable () -> Unit =
    { Text(stringResource(R.string.scanner_sets_search)) }

  private val autoCameraText: @Composable () -> Unit =
    { Text(stringResource(R.string.scanner_camera_auto)) }

  private val searchPlaceholder: @Composable () -> Unit =
    { Text(stringResource(R.string.scanner_search_hint)) }

  private val foilText: @Composable () -> Unit =
    { Text(stringResource(R.string.scanner_foil)) }

  private val autoLanguageText: @Composable () -> Unit =
    { Text(stringResource(R.string.scanner_language_auto)) }

  // The BoxScope receiver fits box-shaped slots; the string resource becomes the icon's content
  // description for accessibility.
  private val listIcon: @Composable BoxScope.() -> Unit =
    { Icon(ListIcon, stringResource(R.string.scanner_list)) }

  private val grantPermissionLabel: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_permission_grant)) }

  // Kept as a literal like the plus label below, not a string resource.
  private val minusLabel: @Composable RowScope.() -> Unit =
    { Text("−") }    // U+2212 minus sign

  private val plusLabel: @Composable RowScope.() -> Unit =
    { Text("+") }

  // The error color is read from MaterialTheme while composing, so this label follows theme
  // changes.
  private val removeLabel: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_remove), color = MaterialTheme.colorScheme.error) }

  private val changePrintingLabel: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_change_printing)) }

  // The spacer has no content, so its size comes from the modifier: 1 dp wide from width, plus 24
  // dp tall from the bottom padding.
  private val thinBottomSpacerItem: @Composable LazyItemScope.() -> Unit =
    { Spacer(modifier = Modifier.width(1.dp).padding(bottom = 24.dp)) }

  // Uses the same modifier as bottomSpacerItem, which gives a 0 dp wide, 24 dp tall spacer, but it
  // is a separate instance.
  private val secondBottomSpacerItem: @Composable LazyItemScope.() -> Unit =
    { Spacer(modifier = Modifier.padding(bottom = 24.dp)) }

  // Every getter returns its stored field unchanged; this lambda ignores all three arguments, so a
  // caller using it shows no card image.
  internal fun getNoCardImage() = noCardImage

  internal fun getNoHelp() = noHelp

  internal fun getCloseLabel() = closeLabel

  internal fun getSearchLabel() = searchLabel

  internal fun getBottomSpacerItem() = bottomSpacerItem

  internal fun getAllSetsLabel() = allSetsLabel

  internal fun getClearSetsLabel() = clearSetsLabel

  internal fun getDoneLabel() = doneLabel

  internal fun getSetSearchPlaceholder() = setSearchPlaceholder

  internal fun getAutoCameraText() = autoCameraText

  internal fun getSearchPlaceholder() = searchPlaceholder

  internal fun getFoilText() = foilText

  internal fun getAutoLanguageText() = autoLanguageText

  internal fun getListIcon() = listIcon

  internal fun getGrantPermissionLabel() = grantPermissionLabel

  internal fun getMinusLabel() = minusLabel

  internal fun getPlusLabel() = plusLabel

  internal fun getRemoveLabel() = removeLabel

  internal fun getChangePrintingLabel() = changePrintingLabel

  internal fun getThinBottomSpacerItem() = thinBottomSpacerItem

  internal fun getSecondBottomSpacerItem() = secondBottomSpacerItem
}
