/*
 * Serializable argument-free singleton destination, used by the DASHBOARD nav entry.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable data object DashboardRoute
