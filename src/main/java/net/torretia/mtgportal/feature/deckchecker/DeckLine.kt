package net.torretia.mtgportal.feature.deckchecker

import androidx.compose.runtime.Stable

/** A requested line plus how many of that card the user owns. Produced by
 *  [DeckCheckerViewModel.check]. `owned >= entry.qty` means the line is complete. */
@Stable
data class DeckLine(val entry: DeckEntry, val owned: Int) {
    /**
     * A qty of 0 is always complete; owning 3 of a qty of 4 is not.
     */
    val complete: Boolean get() = owned >= entry.qty
}
