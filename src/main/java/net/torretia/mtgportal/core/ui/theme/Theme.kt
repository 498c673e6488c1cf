/*
 * Maps the portal palette onto a Material 3 dark color scheme and provides it to everything
 * composed inside MtgPortalTheme.
 */
package net.torretia.mtgportal.core.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not named here keep the darkColorScheme defaults; onPrimary takes the background color so
 * content drawn on the gold primary stays dark.
 */
private val Scheme: ColorScheme = darkColorScheme(
    primary = PortalColors.accent,
    background = PortalColors.bg,
    surface = PortalColors.bgElevated,
    surfaceVariant = PortalColors.bgCard,
    onBackground = PortalColors.text,
    onSurface = PortalColors.text,
    onSurfaceVariant = PortalColors.textDim,
    outline = PortalColors.border,
    secondary = PortalColors.accent2,
    error = PortalColors.red,
    onPrimary = PortalColors.bg,
)

@Composable
fun MtgPortalTheme(content: @Composable () -> Unit) {
    // Only colors are overridden, so typography and shapes remain at MaterialTheme's defaults.
    MaterialTheme(
        colorScheme = Scheme,
        content = content,
    )
}
