/*
 * Card type categories, each carrying the string resource id of its display label; declaration
 * order sets each entry's ordinal and the enum's natural ordering.
 */
package net.torretia.mtgportal.feature.decks

import androidx.annotation.StringRes
import net.torretia.mtgportal.R

enum class DeckType(@param:StringRes val label: Int) {
    COMMANDER(R.string.deck_type_commander),
    CREATURE(R.string.deck_type_creature),
    PLANESWALKER(R.string.deck_type_planeswalker),
    BATTLE(R.string.deck_type_battle),
    INSTANT(R.string.deck_type_instant),
    SORCERY(R.string.deck_type_sorcery),
    ARTIFACT(R.string.deck_type_artifact),
    ENCHANTMENT(R.string.deck_type_enchantment),
    LAND(R.string.deck_type_land),
    OTHER(R.string.deck_type_other),
    TOKEN(R.string.deck_type_token),
}
