/*
 * Carries a set's code and name as a kotlinx.serialization data class.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class FacetSetDto(val code: String, val name: String)
