/*
 * Pairs a string key with an integer quantity; absent fields decode as empty and zero.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class KeyQty(
    val key: String = "",
    val qty: Int = 0,
)
