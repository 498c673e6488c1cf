package net.torretia.mtgportal.core.ui.components

import android.widget.Toast
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.AuthState
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.theme.PortalColors

/** True when write access is unlocked (open site or unlocked auth state). */
@Composable
fun isUnlocked(): Boolean {
  val state by appContainer().auth.state.collectAsStateWithLifecycle()
  return state is AuthState.Open || state is AuthState.Unlocked
}

/**
 * The Wish toggle — a ★/☆ button that adds/removes a card from the wishlist, with an optional
 * [label] after the star. Rendered only in unlocked mode; state lives in the container's wishlist.
 */
@Composable
fun WishStar(name: String, modifier: Modifier = Modifier, label: String? = null) {
  // Locked mode renders nothing rather than a disabled star.
  if (!isUnlocked()) return
  val container = appContainer()
  val names by container.wishlist.names.collectAsStateWithLifecycle()
  // Membership is checked on the lowercased name, while set() receives the name as given.
  val key = name.lowercase()
  val wished = key in names
  val scope = rememberCoroutineScope()
  val ctx = LocalContext.current
  // Formatting with a literal "%s" keeps the placeholder in the text, so the click handler, which
  // cannot call stringResource, can fill in the error detail later.
  val saveFailed = stringResource(R.string.wish_save_failed, "%s")
  // Keyed (incl. the resolved failure text, so it can't be stale) so the listener isn't re-created
  // every recomposition.
  val onClick: () -> Unit = remember(scope, container, name, wished, ctx, saveFailed) {
    {
      scope.launch {
        // Sends the opposite of the value seen in this composition; since wished is a remember
        // key, the lambda is rebuilt whenever the flow changes it.
        when (val res = container.wishlist.set(name, !wished)) {
          is ApiResult.Success -> Unit
          is ApiResult.HttpError ->
            Toast.makeText(ctx, saveFailed.replace("%s", "HTTP ${res.code}: ${res.message}"), Toast.LENGTH_LONG).show()
          is ApiResult.NetworkError ->
            Toast.makeText(ctx, saveFailed.replace("%s", res.cause.message ?: res.cause.javaClass.simpleName), Toast.LENGTH_LONG).show()
        }
      }
    }
  }
  TextButton(onClick = onClick, modifier = modifier) {
    Text(
      text = (if (wished) "★" else "☆") + (label?.let { " $it" } ?: ""),
      color = if (wished) PortalColors.accent else PortalColors.textDim,
      fontSize = if (label == null) 20.sp else 14.sp,
    )
  }
}
