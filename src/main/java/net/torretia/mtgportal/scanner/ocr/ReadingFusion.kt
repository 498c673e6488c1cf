package net.torretia.mtgportal.scanner.ocr

/**
 * Fuses each frame's reading with the recent frames before it: any field missing from the
 * current reading is taken from the most recent earlier reading within the time window.
 * The clock is injected.
 */
class ReadingFusion(
    private val windowMs: Long = 1500,
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val recent = ArrayDeque<Pair<Long, CardReading>>()

    fun fuse(r: CardReading): CardReading {
        val t = now()
        // Entries strictly older than windowMs expire: with 1500, one recorded at 1000 still
        // counts at 2500 but not at 2501.
        while (recent.isNotEmpty() && t - recent.first().first > windowMs) recent.removeFirst()
        // A frame with no name, set code or numbers is returned as is and not recorded.
        if (r.name == null && r.setCode == null && r.numbers.isEmpty()) return r
        val prior = recent.map { it.second }.asReversed() // most recent first
        // The raw reading is stored, not the fused one, so borrowed fields never outlive their
        // source's window.
        recent.addLast(t to r)
        return r.copy(
            name = r.name ?: prior.firstNotNullOfOrNull { it.name },
            setCode = r.setCode ?: prior.firstNotNullOfOrNull { it.setCode },
            language = r.language ?: prior.firstNotNullOfOrNull { it.language },
            numbers = r.numbers.ifEmpty { prior.firstOrNull { it.numbers.isNotEmpty() }?.numbers ?: emptyList() },
            rarity = r.rarity ?: prior.firstNotNullOfOrNull { it.rarity },
            year = r.year ?: prior.firstNotNullOfOrNull { it.year },
        )
    }
}
