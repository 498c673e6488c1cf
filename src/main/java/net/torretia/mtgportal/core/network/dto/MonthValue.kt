/*
 * Serializable month-and-amount pair; absent fields decode to an empty string and 0.0.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MonthValue(val month: String = "", val value: Double = 0.0)
