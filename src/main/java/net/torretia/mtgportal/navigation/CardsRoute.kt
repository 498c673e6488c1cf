/*
 * Serializable navigation destination whose optional set value defaults to null.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable data class CardsRoute(val set: String? = null)
