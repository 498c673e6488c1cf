/*
 * Defines the portal's fixed dark palette as opaque Compose colors, which the theme maps onto
 * Material roles.
 */
package net.torretia.mtgportal.core.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The portal's palette: a dark theme.
 */
object PortalColors {
    /**
     * Each value is packed as 0xAARRGGBB, and the leading FF alpha makes every color fully opaque.
     */
    val bg = Color(0xFF12131A)
    val bgElevated = Color(0xFF1B1D29)
    val bgCard = Color(0xFF21232F)
    val text = Color(0xFFE8E8F0)
    val textDim = Color(0xFF9A9CAE)
    val accent = Color(0xFFC9A24D)
    val accent2 = Color(0xFF7B5CFF)
    val border = Color(0xFF2F3140)
    val red = Color(0xFFE05656)
    val green = Color(0xFF4DBB6A)
}
