package net.torretia.mtgportal.feature.dashboard

// Default per-item content type for the lazy list: every item gets none.
private val moversNoContentType: (Any?) -> Nothing? = { null }
