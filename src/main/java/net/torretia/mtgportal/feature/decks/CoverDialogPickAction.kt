/*
 * Turns a deck-cover choice into a no-argument click action. The class takes the set code and
 * collector number from a card group and passes them to coverDialogPick, which writes the cover in
 * a coroutine.
 */
package net.torretia.mtgportal.feature.decks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.di.AppContainer

internal class CoverDialogPickAction(
    private val dto: CardGroupDto,
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val deck: String,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() = coverDialogPick(scope, container, deck, onDismiss, dto.setCode, dto.collectorNumber)
}

/** Sets [setCode] #[number] as the deck's cover, then closes the dialog whatever the result. */
internal fun coverDialogPick(
    scope: CoroutineScope,
    container: AppContainer,
    deck: String,
    onDismiss: () -> Unit,
    setCode: String,
    number: String,
) {
    // The work is launched on the given scope, so the call returns at once.
    scope.launch {
        container.collectionWrite.setDeckCover(deck, setCode, number)
        // Runs only after setDeckCover returns inside the coroutine.
        onDismiss()
    }
}
