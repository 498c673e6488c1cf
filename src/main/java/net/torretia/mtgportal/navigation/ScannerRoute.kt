/*
 * Serializable singleton route with no arguments; equality and toString come from data object.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable
data object ScannerRoute
