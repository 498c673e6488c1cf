package net.torretia.mtgportal.scanner.camera

/** Bounding box given by its left, top, right and bottom edges. */
data class Box(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    /**
     * No edge order is checked, so width or height can be negative.
     */
    val width get() = right - left
    val height get() = bottom - top
}
