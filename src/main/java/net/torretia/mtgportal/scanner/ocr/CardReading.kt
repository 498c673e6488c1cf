package net.torretia.mtgportal.scanner.ocr

/**
 * Printing anchors read off one card face.
 */
data class CardReading(
    /** Title-bar text, best effort. */
    val name: String?,
    val setCode: String?,
    val language: String?,
    val numbers: List<NumberCandidate>,
    val rarity: Char?,
    /** The latest year found on the copyright line. */
    val year: Int?,
) {
    /**
     * True only when both a set code and at least one number were read.
     */
    val hasPrinting: Boolean get() = setCode != null && numbers.isNotEmpty()
}
