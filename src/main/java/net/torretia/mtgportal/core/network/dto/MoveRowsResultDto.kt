/*
 * Carries a serializable summary with binder name and type, four integer counts and a flag.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization decodes payloads that omit any of these
 * fields.
 */
@Serializable
data class MoveRowsResultDto(
    val binderName: String = "",
    val binderType: String = "",
    val moved: Int = 0,
    val merged: Int = 0,
    val unchanged: Int = 0,
    val missing: Int = 0,
    val volatile: Boolean = false,
)
