package net.torretia.mtgportal.feature.deckchecker

import androidx.compose.runtime.Stable

/** One requested line from a pasted list. */
@Stable
data class DeckEntry(val name: String, val qty: Int)
