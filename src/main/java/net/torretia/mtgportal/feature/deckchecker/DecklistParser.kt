package net.torretia.mtgportal.feature.deckchecker

/**
 * Parses a pasted decklist (Moxfield-export / Arena style) into [DeckEntry] rows.
 * Tolerant of the variants people actually paste:
 *   `4 Lightning Bolt`, `4x Lightning Bolt`, `4 Lightning Bolt (LEA) 161`,
 *   `1 Sol Ring [C21] *F*`, and section headers (`Deck`, `Sideboard`,
 *   `Maybeboard`, `Commander`) which are skipped.
 */
object DecklistParser {

    private val SKIP_HEADERS = Regex(
        """^(deck|deckliste|sideboard|maybeboard|commander|companion)\s*:?\s*$""",
        RegexOption.IGNORE_CASE,
    )
    /**
     * The count is required, so lines without a leading number are ignored; the optional x must be
     * followed by whitespace.
     */
    private val LINE = Regex("""^(\d+)\s*x?\s+(.+)$""", RegexOption.IGNORE_CASE)
    // Strip a trailing set code + collector number, e.g. "(LEA) 161" or "[C21] 254".
    private val SET_SUFFIX = Regex("""\s*[(\[][A-Za-z0-9]{2,6}[)\]]\s*[\w-]*\s*$""")
    // Strip a trailing foil / finish marker like "*F*", "*Foil*", "*Etched*".
    private val FOIL_SUFFIX = Regex("""\s*\*[^*]*\*\s*$""")

    fun parse(text: String): List<DeckEntry> {
        val out = mutableListOf<DeckEntry>()
        text.split(Regex("""\r?\n""")).forEach { raw ->
            val line = raw.trim()
            // Headers are dropped without tracking the section, so sideboard and maybeboard cards
            // join the same list as main-deck cards.
            if (line.isEmpty() || SKIP_HEADERS.matches(line)) return@forEach
            val m = LINE.matchEntire(line) ?: return@forEach // not a card line — ignore
            // A zero count, or one too large for Int, falls back to 1.
            val qty = m.groupValues[1].toIntOrNull()?.takeIf { it > 0 } ?: 1
            // The finish marker comes last on the line, so it goes before the set suffix.
            val name = m.groupValues[2].trim()
                .replace(FOIL_SUFFIX, "")
                .trim()
                .replace(SET_SUFFIX, "")
                .trim()
            out += DeckEntry(name = name, qty = qty)
        }
        return out
    }
}
