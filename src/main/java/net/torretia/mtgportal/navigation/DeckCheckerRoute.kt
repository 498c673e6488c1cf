/*
 * Serializable argument-free singleton destination, used by the DECK_CHECKER nav entry.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable data object DeckCheckerRoute
