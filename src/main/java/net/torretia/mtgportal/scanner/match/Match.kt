package net.torretia.mtgportal.scanner.match

import net.torretia.mtgportal.scanner.MatchSource
import net.torretia.mtgportal.scanner.catalog.Printing

/**
 * The matcher's verdict on which printing a scan resolves to.
 *
 * @param alternatives other candidate printings; empty by default.
 */
data class Match(
    val printing: Printing,
    val confidence: Float,
    val source: MatchSource,
    val alternatives: List<Printing> = emptyList(),
)
