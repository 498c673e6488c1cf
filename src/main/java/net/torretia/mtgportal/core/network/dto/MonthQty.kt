/*
 * Serializable month-and-count pair; absent fields decode to an empty string and zero.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MonthQty(val month: String = "", val qty: Int = 0)
