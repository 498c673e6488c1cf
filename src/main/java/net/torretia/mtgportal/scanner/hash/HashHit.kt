package net.torretia.mtgportal.scanner.hash

/** @param printing index into the catalog this pass searched. */
data class HashHit(val printing: Int, val distance: Int)
