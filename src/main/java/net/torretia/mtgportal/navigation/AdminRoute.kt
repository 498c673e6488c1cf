/*
 * Declares a serializable singleton value with no arguments; every reference is the same instance.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable data object AdminRoute
