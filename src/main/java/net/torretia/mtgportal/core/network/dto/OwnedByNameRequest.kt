/*
 * Serializable request body that carries one list of names under the key "names".
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class OwnedByNameRequest(val names: List<String>)
