package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Carpeta/binder/deck.
 *  - `name`: nombre del deck.
 *  - `type`: tipo del binder.
 *  - `cards` / `total`: contadores de cartas.
 *  - `marketValue`: valor de mercado del deck.
 *  - `cover`: info de carta de portada, si la hay.
 *  - `colors`: colores del deck.
 *  - `coverPicked`: si el usuario eligió portada.
 *  - `format`: formato del binder.
 *  - `commander`: carta del Comandante, si la hay.
 *  - `note`: nota del binder.
 */
@Serializable
data class BinderDto(
    val name: String,
    val type: String = "",
    val cards: Int = 0,
    val total: Int = 0,
    val marketValue: Double = 0.0,
    val cover: DeckCoverDto? = null,
    val colors: List<String> = emptyList(),
    val coverPicked: Boolean = false,
    val format: String = "",
    val commander: DeckCoverDto? = null,
    val note: String = "",
)
