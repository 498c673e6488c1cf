package net.torretia.mtgportal.scanner

/** Cards collected during a scan session. */
data class ScanSessionResult(val items: List<ScannedCard>)
