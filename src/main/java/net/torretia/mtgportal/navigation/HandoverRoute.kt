/*
 * Serializable argument-free singleton navigation destination carrying no data.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable data object HandoverRoute
