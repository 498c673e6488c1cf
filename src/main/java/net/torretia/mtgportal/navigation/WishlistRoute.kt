/*
 * Serializable singleton route with no arguments; data object supplies its toString, equality and
 * hashCode.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable
data object WishlistRoute
