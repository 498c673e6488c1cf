package net.torretia.mtgportal.scanner.camera

import kotlin.math.min

/**
 * Centred guide rectangle with card proportions, at most 86 % of the image
 * width and 88 % of its height.
 */
object GuideFrame {
    const val CARD_RATIO = 63f / 88f

    fun rect(w: Float, h: Float): Box {
        // For a 1080×1920 frame, the width limit of 928.8 beats 1209.6, giving a 928.8×1297.3
        // guide.
        val cardW = min(w * 0.86f, h * 0.88f * CARD_RATIO)
        val cardH = cardW / CARD_RATIO
        val left = (w - cardW) / 2f
        val top = (h - cardH) / 2f
        return Box(left, top, left + cardW, top + cardH)
    }
}
