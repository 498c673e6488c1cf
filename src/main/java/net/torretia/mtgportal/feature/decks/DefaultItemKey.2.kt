package net.torretia.mtgportal.feature.decks

// Yields null for every item.
private val DefaultItemKey: (Any?) -> Nothing? = { null }
