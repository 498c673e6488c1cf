/*
 * Serializable route carrying one String code, which is its only serialized field and sets
 * equality.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable
data class SetCardsRoute(val code: String)
