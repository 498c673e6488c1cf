package net.torretia.mtgportal.scanner

import net.torretia.mtgportal.scanner.catalog.Printing

/**
 * One row in the scan session list: the matched [printing], the other candidate [alternatives],
 * and the user's language, foil and quantity choices.
 */
data class SessionItem(
    val id: Long,
    val printing: Printing,
    val alternatives: List<Printing>,
    val source: MatchSource,
    val confidence: Float,
    val language: String = "en",
    val foil: String = "normal",
    val quantity: Int = 1,
) {
    /** True when the match confidence is below 0.6. */
    val uncertain: Boolean get() = confidence < 0.60f

    /**
     * Keeps only the printing's identity fields plus the user's choices and the match source and
     * confidence; id and alternatives are not carried over.
     */
    fun toScannedCard() = ScannedCard(
        setCode = printing.setCode,
        collectorNumber = printing.collectorNumber,
        scryfallId = printing.scryfallId,
        name = printing.name,
        foil = foil,
        language = language,
        quantity = quantity,
        source = source,
        confidence = confidence,
    )
}
