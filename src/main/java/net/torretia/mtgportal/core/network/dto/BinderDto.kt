package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A binder, list or deck.
 *  - `name`: the deck's name.
 *  - `type`: the binder's type.
 *  - `cards` / `total`: card counts.
 *  - `marketValue`: the deck's market value.
 *  - `cover`: the cover card, if any.
 *  - `colors`: the deck's colours.
 *  - `coverPicked`: whether the user picked the cover.
 *  - `format`: the binder's format.
 *  - `commander`: the commander card, if any.
 *  - `note`: the binder's note.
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
