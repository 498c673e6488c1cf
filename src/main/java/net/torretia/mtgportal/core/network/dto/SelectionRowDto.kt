/*
 * Serializable record of an id, quantity and binder name.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding fill in any missing field.
 */
@Serializable
data class SelectionRowDto(val id: Long = 0L, val quantity: Int = 0, val binderName: String = "")
