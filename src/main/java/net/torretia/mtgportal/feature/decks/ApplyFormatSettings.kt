/*
 * Saves a deck's format and, where the format has a commander, that commander's printing, then
 * reports the outcome: success calls onDismiss, an HTTP error toasts its message, and any other
 * failure toasts a dash.
 */
package net.torretia.mtgportal.feature.decks

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.di.AppContainer

internal suspend fun applyFormatSettings(
    context: Context,
    container: AppContainer,
    deck: String,
    currentEntries: List<DeckLogic.Entry>,
    format: MutableState<DeckFormat>,
    commander: MutableState<String>,
    busy: MutableState<Boolean>,
    onDismiss: () -> Unit,
) {
    val picked = commander.value
    // The commander's printing is only sent for formats that have one; otherwise both codes go blank.
    val commanderCard = if (format.value.hasCommander) {
        // Takes the first entry whose name equals the chosen commander; with no match, both codes
        // are sent blank.
        currentEntries.firstOrNull { it.name == picked }?.first
    } else null
    val result = container.collectionWrite.setDeckSettings(
        deck,
        format.value.key,
        commanderCard?.setCode.orEmpty(),
        commanderCard?.collectorNumber.orEmpty(),
    )
    // Cleared on every outcome, before dismissing or toasting.
    busy.value = false
    if (result is ApiResult.Success) onDismiss()
    else Toast.makeText(context, (result as? ApiResult.HttpError)?.message ?: "–", Toast.LENGTH_LONG).show()
}
