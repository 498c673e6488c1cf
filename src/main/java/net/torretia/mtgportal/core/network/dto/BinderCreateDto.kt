/*
 * Serializable binder name and type; neither has a default, so both must always be supplied.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BinderCreateDto(
    val name: String,
    val type: String,
)
