/*
 * Serializable navigation destination that must be given a deck name; it has no default.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable data class DeckRoute(val name: String)
