package net.torretia.mtgportal.feature.decks

import java.util.Locale

private class DeckFormatLabelComparator(
    private val labels: Map<DeckFormat, String>,
) : Comparator<DeckFormat> {
    /**
     * Case-insensitive label order; Locale.ROOT avoids locale-specific lowercasing. Throws if a
     * format lacks a label.
     */
    override fun compare(a: DeckFormat, b: DeckFormat): Int =
        compareValues(labels.getValue(a).lowercase(Locale.ROOT), labels.getValue(b).lowercase(Locale.ROOT))
}
