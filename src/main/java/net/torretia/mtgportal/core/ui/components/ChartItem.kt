package net.torretia.mtgportal.core.ui.components

import androidx.compose.ui.graphics.Color
import net.torretia.mtgportal.core.ui.theme.PortalColors

/**
 * One chart entry: a label, a value, and the color to draw it in.
 *
 * @param label human-readable category.
 * @param color the entry's fill color; defaults to the portal accent.
 */
data class ChartItem(
    val label: String,
    val value: Double,
    val color: Color = PortalColors.accent,
)
