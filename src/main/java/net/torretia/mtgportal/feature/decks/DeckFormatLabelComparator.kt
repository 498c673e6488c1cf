package net.torretia.mtgportal.feature.decks

import java.util.Locale

/**
 * Sorts by lowercased label, so case is ignored; Locale.ROOT avoids locale-specific lowercasing. A
 * format missing from labels makes getValue throw.
 */
internal class DeckFormatLabelComparator(private val labels: Map<DeckFormat, String>) : Comparator<DeckFormat> {
    override fun compare(
        o1: DeckFormat,
        o2: DeckFormat,
    ): Int = compareValues(labels.getValue(o1).lowercase(Locale.ROOT), labels.getValue(o2).lowercase(Locale.ROOT))
}
