/*
 * Serializable singleton route with no arguments, so every reference is the same value.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable
data object ScanResultRoute
