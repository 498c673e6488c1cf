/*
 * Lists deck formats with a lookup key, a string-resource label and a commander flag; of() maps a
 * stored key back to an entry.
 */
package net.torretia.mtgportal.feature.decks

import androidx.annotation.StringRes

import net.torretia.mtgportal.R

/**
 * The format a deck is built for.
 *
 * [NONE] means "no format chosen".
 */
enum class DeckFormat(val key: String, @StringRes val label: Int, val hasCommander: Boolean = false) {
    /**
     * Unknown keys also fall back here via of().
     */
    NONE("", R.string.deck_format_none),
    STANDARD("standard", R.string.deck_format_standard),
    PIONEER("pioneer", R.string.deck_format_pioneer),
    MODERN("modern", R.string.deck_format_modern),
    LEGACY("legacy", R.string.deck_format_legacy),
    VINTAGE("vintage", R.string.deck_format_vintage),
    PAUPER("pauper", R.string.deck_format_pauper),
    COMMANDER("commander", R.string.deck_format_commander, hasCommander = true),
    BRAWL("brawl", R.string.deck_format_brawl, hasCommander = true),
    OATHBREAKER("oathbreaker", R.string.deck_format_oathbreaker, hasCommander = true);

    companion object {
        /**
         * Only the argument is lowercased, so "Modern" finds MODERN but keys must stay lowercase.
         */
        fun of(key: String): DeckFormat =
            entries.firstOrNull { it.key == key.lowercase() } ?: NONE
    }
}
