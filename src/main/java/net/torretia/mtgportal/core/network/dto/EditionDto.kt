/*
 * Describes one edition and its collection counts for kotlinx.serialization; only code must be
 * present, and any other missing key takes its default.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Unlike the other counts, total and missing default to null rather than zero.
 */
@Serializable
data class EditionDto(
    val code: String,
    val name: String = "",
    val iconSvgUri: String = "",
    val setType: String = "",
    val releasedAt: String = "",
    val owned: Int = 0,
    val total: Int? = null,
    val missing: Int? = null,
    val dupeCount: Int = 0,
    val dupeExtra: Int = 0,
    val totalCopies: Int = 0,
    val marketValue: Double = 0.0,
    val inCollection: Boolean = false,
)
