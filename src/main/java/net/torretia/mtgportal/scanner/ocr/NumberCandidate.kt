package net.torretia.mtgportal.scanner.ocr

/**
 * Equality on both fields lets parse drop duplicate reads with distinct().
 */
data class NumberCandidate(
    /** Digits as read, leading zeros stripped (`010` → `10`). */
    val number: String,
    /** The `M` of a printed `N/M` pair, when visible. */
    val total: Int? = null,
)
