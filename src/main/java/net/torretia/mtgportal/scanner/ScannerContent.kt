package net.torretia.mtgportal.scanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** The session-list icon. */
val ListIcon: ImageVector = Icons.AutoMirrored.Filled.List

/** The scanner screen: camera, recognition and the session list. */
@Composable
fun ScannerContent(
    viewModel: ScannerViewModel,
    hasCameraPermission: Boolean,
    isWanted: (String) -> Boolean,
    setSymbol: @Composable (String) -> Boolean,
    cardImage: @Composable (String, Boolean, Modifier) -> Unit,
    help: @Composable (String) -> Unit,
    onRequestPermission: () -> Unit,
    onFinished: () -> Unit,
    onClose: () -> Unit,
) {
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.scanner_title))
        if (!hasCameraPermission) {
            Text(stringResource(R.string.scanner_permission))
            Button(onClick = onRequestPermission) { Text(stringResource(R.string.scanner_permission_grant)) }
        }
        TextButton(onClick = onClose) { Text(stringResource(R.string.scanner_close)) }
    }
}
