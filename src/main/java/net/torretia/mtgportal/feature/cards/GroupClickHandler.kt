/*
 * Routes a tap on a card group using the shared selecting flag, read when the tap happens rather
 * than when the handler is built.
 */
package net.torretia.mtgportal.feature.cards

import androidx.compose.runtime.MutableState

import net.torretia.mtgportal.core.network.dto.CardGroupDto

/** Toggles selection while selecting, otherwise opens the tapped card. */
internal class GroupClickHandler(
    private val toggle: () -> Unit,
    private val onOpenCard: (CardGroupDto) -> Unit,
    private val group: CardGroupDto,
    private val selecting: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A handler built before selection mode began still switches to toggling once the flag
        // flips.
        if (selecting.value) {
            toggle()
        } else {
            onOpenCard(group)
        }
    }
}
