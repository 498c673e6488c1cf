package net.torretia.mtgportal.core.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Palette du portail : thème sombre.
 */
object PortalColors {
    /**
     * Theme reuses Bg as onPrimary, so it must stay readable on Accent.
     */
    val Bg = Color(0xFF12131A)
    val BgElevated = Color(0xFF1B1D29)
    val BgCard = Color(0xFF21232F)
    val Text = Color(0xFFE8E8F0)
    val TextDim = Color(0xFF9A9CAE)
    val Accent = Color(0xFFC9A24D)
    val Accent2 = Color(0xFF7B5CFF)
    val Border = Color(0xFF2F3140)
    val Red = Color(0xFFE05656)
    val Green = Color(0xFF4DBB6A)
}
