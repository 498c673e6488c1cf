package net.torretia.mtgportal.scanner.catalog

/**
 * One printing. Carries the catalog's finish flags (bit 2 = nonfoil,
 * bit 3 = foil, bit 4 = etched) plus [artSeries] (bit 5, art series).
 *
 * [displayName] is, for art series cards, only the part of [name] before
 * " // "; otherwise it is the full name.
 */
data class Printing(
    val i: Int,
    val setCode: String,
    val collectorNumber: String,
    val name: String,
    val scryfallId: String,
    val hasImage: Boolean,
    // Finishes of this printing, as scanner tokens ("normal","foil","etched").
    val finishes: Set<String> = emptySet(),
    val artSeries: Boolean = false,
) {
    /**
     * An art series name "A // B" shows as "A".
     */
    val displayName: String get() = if (artSeries) name.substringBefore(" // ") else name

    /** No known finishes → nothing excluded. */
    fun hasFinish(f: String): Boolean = finishes.isEmpty() || f in finishes

    /** The finish to use: what the user asked for if available, else the first of this printing's finishes in [FINISH_ORDER]. */
    fun finishFor(wanted: String): String =
        if (hasFinish(wanted)) wanted else FINISH_ORDER.first { it in finishes }

    companion object {
        /**
         * Equals 32, the bit 5 flag from the class doc.
         */
        const val ART_SERIES = 1 shl 5
        /**
         * Fallback order for finishFor: a foil and etched printing asked for "normal" gets "foil".
         * first throws if finishes holds none of these tokens.
         */
        val FINISH_ORDER = listOf("normal", "foil", "etched")

        /** Finish flags → scanner tokens. No flags set gives an empty set. */
        fun finishes(flags: Int): Set<String> = buildSet {
            // Flags 12 (4 + 8) give {"normal", "foil"}. Other bits are ignored.
            if (flags and 4 != 0) add("normal")
            if (flags and 8 != 0) add("foil")
            if (flags and 16 != 0) add("etched")
        }
    }
}
