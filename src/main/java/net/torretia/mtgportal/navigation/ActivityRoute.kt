/*
 * Declares a serializable singleton value that carries no arguments.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable data object ActivityRoute
