package net.torretia.mtgportal.feature.editions

/** Owned, total and missing card counts plus the value of the missing cards. */
data class OverlayStats(val owned: Int, val total: Int, val missing: Int, val missingValue: Double)
