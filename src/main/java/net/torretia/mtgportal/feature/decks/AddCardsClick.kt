/*
 * Click handler object: each invocation sets busy and launches addCardsToDeck in scope, which
 * clears busy and bumps refresh once the move returns.
 */
package net.torretia.mtgportal.feature.decks

import android.content.Context
import android.content.res.Resources
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.di.AppContainer

/** Add this variant to the deck. */
internal class AddCardsClick(
    private val scope: CoroutineScope, private val busy: MutableState<Boolean>, private val container: AppContainer,
    private val v: VariantDto, private val deck: String, private val res: Resources, private val group: CardGroupDto,
    private val ctx: Context, private val refresh: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Set before launching, so the busy flag is already up while the coroutine runs;
        // addCardsToDeck resets it after moveRows.
        busy.value = true
        scope.launch { addCardsToDeck(container, v, deck, res, group, ctx, busy, refresh) }
    }
}
