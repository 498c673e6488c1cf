package net.torretia.mtgportal.scanner

/**
 * One resolved card reading, ready for the session list. Pure data — no bitmaps, no
 * pixels.
 *
 * @property foil the finish name ("normal" by default).
 */
data class ScannedCard(
    val setCode: String,
    val collectorNumber: String,
    val scryfallId: String,
    val name: String,
    val foil: String = "normal",
    val language: String = "en",
    val quantity: Int = 1,
    /** How the recogniser matched it. */
    val source: MatchSource,
    /** The recogniser's score for this match. */
    val confidence: Float,
)
