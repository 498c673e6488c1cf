/*
 * Serializable note and name strings; fields absent from the input decode as empty strings.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BinderNoteDto(val note: String = "", val name: String = "")
