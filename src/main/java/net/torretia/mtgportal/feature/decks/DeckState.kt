/*
 * Immutable state holding a deck, its card groups wrapped in an ApiResult, and a list of binders;
 * every field defaults to null or empty, so DeckState() is a valid starting value.
 */
package net.torretia.mtgportal.feature.decks

import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.CardGroupDto

data class DeckState(
    val deck: BinderDto? = null,
    val cards: ApiResult<List<CardGroupDto>>? = null,
    val binders: List<BinderDto> = emptyList(),
)
