package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Filter facets returned by the backend. Every field is optional in the
 * payload and falls back to an empty value when absent.
 */
@Serializable
data class FacetsDto(
    val sets: List<FacetSetDto> = emptyList(),
    val rarities: List<String> = emptyList(),
    val colors: List<String> = emptyList(),
    val colorless: Boolean = false,
    /** Binder names. */
    val binders: List<String> = emptyList(),
    /** Binder name → set codes present in that binder. */
    val setsByBinder: Map<String, List<String>> = emptyMap(),
    /** Foil variants. */
    val foils: List<String> = emptyList(),
    /** Card style options. */
    val styles: List<String> = emptyList(),
    /** Card-type families. */
    val types: List<String> = emptyList(),
    /**
     * Subtypes keyed by the type family they belong to (e.g. "Creature" ->
     * ("Vampire", "Wizard", ...)).
     */
    val subtypesByType: Map<String, List<String>> = emptyMap(),
    /** Aggregate totals; see [FacetStatsDto]. */
    val stats: FacetStatsDto = FacetStatsDto(),
)
