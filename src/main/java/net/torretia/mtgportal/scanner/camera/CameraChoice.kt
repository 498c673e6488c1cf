package net.torretia.mtgportal.scanner.camera

/**
 * A back lens the scanner can offer.
 */
data class CameraChoice(
    /** Selector key: a camera id, or `"<logicalId>/<physicalId>"` for a physical lens inside a
     * logical multi-camera. */
    val key: String,
    /** Zoom relative to the first back camera's equivalent focal length. */
    val zoom: Float,
    /** Minimum focus distance in cm, or null if the lens reports none. */
    val minFocusCm: Int?,
)
