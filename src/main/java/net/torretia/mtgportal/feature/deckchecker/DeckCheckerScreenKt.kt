package net.torretia.mtgportal.feature.deckchecker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.theme.PortalColors

@Composable
private fun PlaceholderText() {
    Text(stringResource(R.string.dc_placeholder))
}

/**
 * The RowScope receiver limits calls to Row content, such as a Material3 Button's content slot.
 */
@Composable
private fun RowScope.CheckButtonLabel() {
    Text(stringResource(R.string.dc_check))
}

/**
 * The LazyItemScope receiver is unused in the body, but it limits calls to lazy list item content.
 */
@Composable
private fun LazyItemScope.LoadingItem() {
    CircularProgressIndicator()
}

@Composable
private fun LazyItemScope.NoLinesItem() {
    Text(stringResource(R.string.dc_no_lines), color = PortalColors.textDim)
}

@Composable
private fun RowScope.OkButtonLabel() {
    Text(stringResource(R.string.common_ok))
}

@Composable
private fun RowScope.CancelButtonLabel() {
    Text(stringResource(R.string.common_cancel))
}
