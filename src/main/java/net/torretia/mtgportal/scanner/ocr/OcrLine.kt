package net.torretia.mtgportal.scanner.ocr

/** One recognized line and where it sat on the card (coordinates normalized to 0..1). */
data class OcrLine(val text: String, val x: Float, val y: Float, val h: Float)
