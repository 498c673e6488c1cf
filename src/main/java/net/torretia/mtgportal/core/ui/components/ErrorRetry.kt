/*
 * Turns a failed ApiResult into a localized message and shows it in red above an outlined retry
 * button. errorText picks the string by result kind, and ErrorRetry centers it in a full-width
 * padded column.
 */
package net.torretia.mtgportal.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.ui.theme.PortalColors

/** The user-facing message for a failed [error]. */
@Composable
fun errorText(error: ApiResult<*>): String =
    when (error) {
        is ApiResult.HttpError -> when (error.code) {
            // A 403 is reported as a wrong password rather than as the generic server error with
            // its code and message.
            403 -> stringResource(R.string.common_wrong_password)
            else -> stringResource(R.string.common_server_error, error.code, error.message)
        }
        is ApiResult.NetworkError -> {
            // If the exception has no message, its class name is used, so the message still has
            // some detail.
            val detail = error.cause.message ?: error.cause::class.java.simpleName
            stringResource(R.string.common_server_unreachable, detail)
        }
        is ApiResult.Success -> ""
    }

/** Inline error block with a Retry button. */
@Composable
fun ErrorRetry(error: ApiResult<*>, modifier: Modifier = Modifier, onRetry: () -> Unit) {
    Column(
        modifier = modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(errorText(error), color = PortalColors.red)
        // Clicking only calls onRetry. The block keeps no state, so the caller must reload and
        // pass a new result.
        OutlinedButton(onClick = onRetry, content = ComposableSingletonsErrorRetry.retryButtonLabel)
    }
}
