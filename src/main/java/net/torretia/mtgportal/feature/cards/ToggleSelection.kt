/*
 * Adds or removes one group in the shared selection map, keyed by group key, and switches
 * selection mode on.
 */
package net.torretia.mtgportal.feature.cards

import androidx.compose.runtime.MutableState

import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.SelectionRowDto

/** Enters selection mode and toggles this group's selection. */
internal class ToggleSelection(
    private val group: CardGroupDto,
    private val selecting: MutableState<Boolean>,
    private val selected: MutableState<Map<String, List<SelectionRowDto>>>,
) : () -> Unit {
    override fun invoke() {
        selecting.value = true
        // This assigns a new map instead of mutating the old one, so Compose state readers see the
        // change. For example, with "a" selected, toggling group "a" removes it, while toggling
        // "b" adds it with rowsOf(b).
        selected.value =
            if (selected.value.containsKey(group.key)) {
                selected.value - group.key
            } else {
                selected.value + (group.key to rowsOf(group))
            }
    }
}
