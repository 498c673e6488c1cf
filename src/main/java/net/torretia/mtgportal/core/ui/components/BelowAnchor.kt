package net.torretia.mtgportal.core.ui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Places a popup centered just below its anchor, or above it when there's no room below, clamped
 * into the window by [margin] so it's never cut off.
 */
internal class BelowAnchor(private val margin: Int) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Floored at margin so coerceIn never gets an empty range: window 300, popup 290, margin 8
        // gives 2, raised to 8.
        val maxX = (windowSize.width - popupContentSize.width - margin).coerceAtLeast(margin)
        val x = (anchorBounds.center.x - popupContentSize.width / 2).coerceIn(margin, maxX)
        val belowY = anchorBounds.bottom
        // Otherwise flips above, clamped to the top margin, even if that overlaps the anchor.
        val y = if (belowY + popupContentSize.height <= windowSize.height - margin) {
            belowY
        } else {
            (anchorBounds.top - popupContentSize.height).coerceAtLeast(margin)
        }
        return IntOffset(x, y)
    }
}
