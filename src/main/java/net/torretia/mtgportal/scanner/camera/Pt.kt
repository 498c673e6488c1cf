package net.torretia.mtgportal.scanner.camera

/** A point in image coordinates (pixels or fractions of the frame). */
data class Pt(val x: Float, val y: Float)
