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
 * Composables that receive these see an unchanged parameter and can skip recomposition. The
 * Suppress covers the backtick names containing '$'.
 */
@Suppress("PrivatePropertyName", "ObjectPropertyName")
internal object `ComposableSingletons$ScannerScreenKt`
{
  // --- Lambdas de ScannerScreen.kt ---

  private val `lambda$1755945059`: @Composable (String, Boolean, Modifier) -> Unit =
    { _, _, _ -> }

  // A no-op that fills a required slot with nothing visible; the String argument is ignored.
  private val `lambda$2021506754`: @Composable (String) -> Unit =
    { }

  // stringResource is read during composition, so these labels follow locale or configuration
  // changes without rebuilding the lambdas.
  private val `lambda$_90915100`: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_close)) }

  private val `lambda$_3970789`: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_search)) }

  // An empty Spacer has no content size, so this list item is exactly 24 dp tall from the bottom
  // padding.
  private val `lambda$_614572639`: @Composable LazyItemScope.() -> Unit =
    { Spacer(modifier = Modifier.padding(bottom = 24.dp)) }

  private val `lambda$1251690278`: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_sets_all)) }

  private val `lambda$286981811`: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_sets_clear)) }

  private val `lambda$1083368028`: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_sets_done)) }

  private val `lambda$404442587`: @Composable () -> Unit =
    { Text(stringResource(R.string.scanner_sets_search)) }

  private val `lambda$1575036277`: @Composable () -> Unit =
    { Text(stringResource(R.string.scanner_camera_auto)) }

  private val `lambda$1816953019`: @Composable () -> Unit =
    { Text(stringResource(R.string.scanner_search_hint)) }

  private val `lambda$4860885`: @Composable () -> Unit =
    { Text(stringResource(R.string.scanner_foil)) }

  private val `lambda$_347658051`: @Composable () -> Unit =
    { Text(stringResource(R.string.scanner_language_auto)) }

  // The string is the icon's content description for accessibility; no text is drawn.
  private val `lambda$1181312402`: @Composable BoxScope.() -> Unit =
    { Icon(ListIcon, stringResource(R.string.scanner_list)) }

  private val `lambda$60465287`: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_permission_grant)) }

  private val `lambda$_2092830261`: @Composable RowScope.() -> Unit =
    { Text("−") }    // U+2212 menos matemático

  private val `lambda$_1338491020`: @Composable RowScope.() -> Unit =
    { Text("+") }

  // Unlike the other labels, this one takes the theme's error colour.
  private val `lambda$2048619232`: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_remove), color = MaterialTheme.colorScheme.error) }

  private val `lambda$668507526`: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.scanner_change_printing)) }

  // The 1 dp width keeps the item from being zero-wide; its height is still the 24 dp bottom
  // padding.
  private val `lambda$_2014644575`: @Composable LazyItemScope.() -> Unit =
    { Spacer(modifier = Modifier.width(1.dp).padding(bottom = 24.dp)) }

  private val `lambda$_1861846709`: @Composable LazyItemScope.() -> Unit =
    { Spacer(modifier = Modifier.padding(bottom = 24.dp)) }

  // The getters hand out the stored instance and never allocate a new lambda, so references
  // compare equal across calls.
  @Suppress("FunctionName")
  internal fun `getLambda$1755945059`() = `lambda$1755945059`

  @Suppress("FunctionName")
  internal fun `getLambda$2021506754`() = `lambda$2021506754`

  @Suppress("FunctionName")
  internal fun `getLambda$_90915100`() = `lambda$_90915100`

  @Suppress("FunctionName")
  internal fun `getLambda$_3970789`() = `lambda$_3970789`

  @Suppress("FunctionName")
  internal fun `getLambda$_614572639`() = `lambda$_614572639`

  @Suppress("FunctionName")
  internal fun `getLambda$1251690278`() = `lambda$1251690278`

  @Suppress("FunctionName")
  internal fun `getLambda$286981811`() = `lambda$286981811`

  @Suppress("FunctionName")
  internal fun `getLambda$1083368028`() = `lambda$1083368028`

  @Suppress("FunctionName")
  internal fun `getLambda$404442587`() = `lambda$404442587`

  @Suppress("FunctionName")
  internal fun `getLambda$1575036277`() = `lambda$1575036277`

  @Suppress("FunctionName")
  internal fun `getLambda$1816953019`() = `lambda$1816953019`

  @Suppress("FunctionName")
  internal fun `getLambda$4860885`() = `lambda$4860885`

  @Suppress("FunctionName")
  internal fun `getLambda$_347658051`() = `lambda$_347658051`

  @Suppress("FunctionName")
  internal fun `getLambda$1181312402`() = `lambda$1181312402`

  @Suppress("FunctionName")
  internal fun `getLambda$60465287`() = `lambda$60465287`

  @Suppress("FunctionName")
  internal fun `getLambda$_2092830261`() = `lambda$_2092830261`

  @Suppress("FunctionName")
  internal fun `getLambda$_1338491020`() = `lambda$_1338491020`

  @Suppress("FunctionName")
  internal fun `getLambda$2048619232`() = `lambda$2048619232`

  @Suppress("FunctionName")
  internal fun `getLambda$668507526`() = `lambda$668507526`

  @Suppress("FunctionName")
  internal fun `getLambda$_2014644575`() = `lambda$_2014644575`

  @Suppress("FunctionName")
  internal fun `getLambda$_1861846709`() = `lambda$_1861846709`
}
