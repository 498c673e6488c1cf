package net.torretia.mtgportal.feature.decks

import net.torretia.mtgportal.core.network.dto.CardGroupDto

/**
 * Deck logic: card-type classification, sectioning, search matching,
 * mana-pip rendering, and value summing.
 */
object DeckLogic {

    private val tokenWord = Regex("""\btoken\b""")

    /** True for token / emblem cards (they live in the virtual Tokens section). */
    fun isToken(typeLine: String): Boolean {
        val t = typeLine.substringBefore("//").trim().lowercase()
        return tokenWord.containsMatchIn(t) || t.startsWith("emblem")
    }

    /**
     * Classify by the type line, resolving DFCs via the front-face line (left of //)
     * and honouring precedence Creature > Planeswalker > Battle, then instant/sorcery,
     * land, artifact, enchantment, other. Tokens are detected first via [isToken].
     */
    fun typeOf(typeLine: String): DeckType {
        // Checked before the type words, since a token line such as "Token Creature — Goblin" also
        // contains "creature".
        if (isToken(typeLine)) return DeckType.TOKEN
        val front = typeLine.substringBefore("//").lowercase()
        // Branch order is the precedence: "Artifact Creature" becomes CREATURE and "Artifact Land"
        // becomes LAND.
        return when {
            "creature" in front -> DeckType.CREATURE
            "planeswalker" in front -> DeckType.PLANESWALKER
            "battle" in front -> DeckType.BATTLE
            "instant" in front -> DeckType.INSTANT
            "sorcery" in front -> DeckType.SORCERY
            "land" in front -> DeckType.LAND
            "artifact" in front -> DeckType.ARTIFACT
            "enchantment" in front -> DeckType.ENCHANTMENT
            else -> DeckType.OTHER
        }
    }

    /**
     * One deck entry: all its print groups, with totals rolled up across prints.
     * The first group doubles as the representative (name / type / cost); the image
     * prefers the first group with a non-empty imageId, falling back to the first group.
     */
    data class Entry(val name: String, val groups: List<CardGroupDto>) {
        /**
         * Throws on an empty list; [sections] only builds entries from non-empty name groups.
         */
        val first: CardGroupDto get() = groups.first()
        val quantity: Int get() = groups.sumOf { it.totalQty }
        val imageGroup: CardGroupDto get() = groups.firstOrNull { it.imageId.isNotEmpty() } ?: first
    }

    /**
     * Group a deck's flat groups into named, ordered, sectioned entries. Groups that
     * share a name but live in different prints (different set/number) are merged into
     * one entry so the user sees one card with a total count and per-print editing —
     * rollup AND granularity. If [commander] is given (by name, across merged prints),
     * that entry goes into [DeckType.COMMANDER] so it shows once at the top, not also
     * in its Creature/Planeswalker section. Empty sections are dropped.
     */
    fun sections(groups: List<CardGroupDto>, commander: String? = null): List<Pair<DeckType, List<Entry>>> {
        val byType = groups.groupBy { it.name }
            .map { (name, g) -> Entry(name, g) }
            .groupBy { if (it.name == commander) DeckType.COMMANDER else typeOf(it.first.typeLine) }
        // Sections follow DeckType declaration order; groupBy never yields an empty list, so empty
        // sections cannot appear.
        return byType.toSortedMap(compareBy { it.ordinal })
            .map { (type, cards) -> type to cards.sortedBy { it.name.lowercase() } }
    }

    /**
     * Search matches if every whitespace-separated token appears in the deck name OR
     * a card in it matches (the caller supplies [hasCardHit]). A blank query matches all.
     */
    fun matches(deckName: String, query: String, hasCardHit: Boolean): Boolean {
        // Example: "  bolt  RED " gives the tokens bolt and red, and both must be substrings of
        // the deck name.
        val tokens = query.trim().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        if (tokens.isEmpty()) return true
        val n = deckName.lowercase()
        val nameOk = tokens.all { it in n }
        // A card hit alone is enough, even when no token appears in the deck name.
        return nameOk || hasCardHit
    }

    /** Render WUBRG pips as inline symbols; no colour (e.g. lands) -> colourless. */
    fun pips(colors: List<String>): String =
        if (colors.isEmpty()) "{C}" else colors.joinToString("") { "{$it}" }

    /** Summed market value across all print groups; a missing market price counts as 0. */
    fun value(groups: List<CardGroupDto>): Double =
        groups.sumOf { g -> g.variants.sumOf { v -> (v.marketPrice ?: 0.0) * v.quantity } }
}
