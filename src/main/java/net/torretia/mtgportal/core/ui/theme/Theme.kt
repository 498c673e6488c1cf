package net.torretia.mtgportal.core.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not listed keep darkColorScheme defaults. onPrimary reuses Bg, so content drawn on Accent
 * uses the page background shade.
 */
private val Scheme: ColorScheme = darkColorScheme(
    primary = PortalColors.Accent,
    background = PortalColors.Bg,
    surface = PortalColors.BgElevated,
    surfaceVariant = PortalColors.BgCard,
    onBackground = PortalColors.Text,
    onSurface = PortalColors.Text,
    onSurfaceVariant = PortalColors.TextDim,
    outline = PortalColors.Border,
    secondary = PortalColors.Accent2,
    error = PortalColors.Red,
    onPrimary = PortalColors.Bg,
)

@Composable
fun MtgPortalTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = Scheme,
        content = content,
    )
}
