/*
 * Holds one immutable snapshot of the card-browsing screen: active filters, filter facets, set and
 * subtype lists, the loaded card groups with paging counters, load flags, any error and random
 * picks.
 */
package net.torretia.mtgportal.feature.cards

import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.FacetsDto
import net.torretia.mtgportal.core.network.dto.SetDto

/**
 * Loading defaults to true, so a fresh state shows progress before any data arrives; error keeps a
 * failed result of any payload type.
 */
data class CardsUiState(
    val filters: CardFilters = CardFilters(),
    val facets: FacetsDto? = null,
    val sets: Map<String, SetDto> = emptyMap(),
    val subtypes: List<String> = emptyList(),
    val groups: List<CardGroupDto> = emptyList(),
    val total: Int = 0,
    val hasMore: Boolean = false,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val error: ApiResult<*>? = null,
    val random: List<CardGroupDto> = emptyList(),
)
