package net.torretia.mtgportal.feature.editions

import net.torretia.mtgportal.core.network.dto.EditionDto
import net.torretia.mtgportal.core.network.dto.SetCardDto

/** Collectable set types. */
val COLLECTABLE_SET_TYPES = setOf(
    "core", "expansion", "masters", "draft_innovation", "commander", "remastered"
)

/** Canonical rarity order for grouping. */
private val RARITY_ORDER = listOf("common", "uncommon", "rare", "mythic", "special", "bonus")

/** Effective set of type ids selected by the filter. */
fun TypeFilter.effective(allTypes: List<String>): Set<String> = when (mode) {
    "all" -> allTypes.toSet()
    "collectable" -> allTypes.filter { it in COLLECTABLE_SET_TYPES }.toSet()
    else -> types
}

/** Apply the type + owned filters and the text search; sort the rest. */
fun filterEditions(
    list: List<EditionDto>, types: TypeFilter, owned: String, query: String, sort: String,
): List<EditionDto> {
    val s = query.trim().lowercase()
    // The "collectable" mode also keeps owned editions whose type is outside the collectable set.
    // Any mode other than "collectable" or "custom" keeps every edition.
    fun keepType(e: EditionDto) = when (types.mode) {
        "collectable" -> e.setType in COLLECTABLE_SET_TYPES || e.inCollection
        "custom" -> e.setType in types.types
        else -> true
    }
    // "all" keeps everything and "owned" keeps only editions in the collection. Any other value
    // keeps only editions not in the collection.
    fun keepOwned(e: EditionDto) = owned == "all" || (owned == "owned") == e.inCollection
    fun keepSearch(e: EditionDto) = s.isEmpty() || e.name.lowercase().contains(s) || e.code.lowercase().contains(s)
    return sortEditions(list.filter(::keepType).filter(::keepOwned).filter(::keepSearch), sort)
}

/**
 * In released-asc, an empty date sorts as "9999", so undated editions come last. In complete-desc,
 * a null or non-positive total ranks as -1, below every real ratio.
 */
fun sortEditions(list: List<EditionDto>, sort: String): List<EditionDto> {
    val byName = compareBy<EditionDto> { it.name }
    // Ties fall back to name; unknown sort keys order by market value, highest first.
    val cmp = when (sort) {
        "name" -> byName
        "released-desc" -> compareByDescending<EditionDto> { it.releasedAt }.then(byName)
        "released-asc" -> compareBy<EditionDto> { it.releasedAt.ifEmpty { "9999" } }.then(byName)
        "owned-desc" -> compareByDescending<EditionDto> { it.owned }.then(byName)
        "complete-desc" -> compareByDescending<EditionDto> { e ->
            when { e.total == null || e.total <= 0 -> -1.0; else -> e.owned / e.total.toDouble() }
        }.then(byName)
        "missing-desc" -> compareByDescending<EditionDto> { it.missing ?: -1 }.then(byName)
        "missing-asc" -> compareBy<EditionDto> { it.missing ?: Int.MAX_VALUE }.then(byName)
        "dupes-desc" -> compareByDescending<EditionDto> { it.dupeCount }.then(byName)
        else -> /* value-desc */ compareByDescending<EditionDto> { it.marketValue }.then(byName)
    }
    return list.sortedWith(cmp)
}

/**
 * Distinct and dupe counts sum over the whole list, not just collected editions. An edition counts
 * as complete only with a known total and zero missing.
 */
fun editionStats(list: List<EditionDto>): EditionStats {
    val collected = list.filter { it.inCollection }
    return EditionStats(
        collected = collected.size,
        distinct = list.sumOf { it.owned },
        complete = collected.count { it.total != null && it.missing == 0 },
        dupeCards = list.sumOf { it.dupeCount },
    )
}

/** Rarities present in a set, canonical-ordered; unknown rarities go last. */
fun raritiesIn(cards: List<SetCardDto>): List<String> =
    cards.map { it.rarity.lowercase() }.filter { it.isNotEmpty() }.distinct()
        .sortedBy { val i = RARITY_ORDER.indexOf(it); if (i < 0) 99 else i }

/** Per-card EUR price (normal, else foil; 0.0 if none). */
fun setCardPrice(c: SetCardDto): Double =
    (c.priceEur?.takeIf { it > 0 } ?: c.priceEurFoil?.takeIf { it > 0 } ?: 0.0)

/**
 * Owned/missing counts and the value of the missing cards, over the cards of the
 * given rarity (all cards when the rarity is empty).
 */
fun overlayStats(cards: List<SetCardDto>, rarity: String): OverlayStats {
    // The rarity is matched against the lowercased card rarity, so it must be passed lowercase. An
    // empty rarity selects every card.
    val inView = cards.filter { rarity.isEmpty() || it.rarity.lowercase() == rarity }
    // A null owned means the card is missing. Missing cards with no positive price add 0.0 to the
    // value.
    val owned = inView.count { it.owned != null }
    return OverlayStats(
        owned,
        inView.size,
        inView.size - owned,
        inView.filter { it.owned == null }.sumOf { setCardPrice(it) },
    )
}
