/*
 * Serializable singleton route with no arguments, so it serializes with no field values.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable
data object SettingsRoute
