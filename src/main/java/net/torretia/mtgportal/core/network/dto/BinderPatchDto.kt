/*
 * Serializable optional name and type; fields absent from the input decode as null.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BinderPatchDto(val name: String? = null, val type: String? = null)
