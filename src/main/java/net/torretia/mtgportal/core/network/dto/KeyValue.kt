/*
 * Pairs a string key with a Double value; defaults let decoding succeed when fields are missing.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class KeyValue(
    val key: String = "",
    val value: Double = 0.0,
)
