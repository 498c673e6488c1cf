/*
 * Serializable payload of row ids with a binder name and type; quantity may be omitted and then
 * decodes as zero.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MoveRowsDto(
    val ids: List<Long>,
    val binderName: String,
    val binderType: String,
    val quantity: Int = 0,
)
