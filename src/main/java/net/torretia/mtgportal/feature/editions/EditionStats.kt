package net.torretia.mtgportal.feature.editions

/** Aggregate stats over a list of editions. */
data class EditionStats(val collected: Int, val distinct: Int, val complete: Int, val dupeCards: Int)
