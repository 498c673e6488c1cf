/*
 * Writes the chosen printing, identified by its set code and collector number, as the deck's cover
 * and reports the outcome in a short toast.
 */
package net.torretia.mtgportal.feature.decks

import android.content.Context
import android.content.res.Resources
import android.widget.Toast

import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.di.AppContainer

/**
 * Sets the deck cover printing and shows a toast on success/failure.
 */
suspend fun setDeckCoverAndToast(
    container: AppContainer,
    deck: String,
    dto: CardGroupDto,
    resources: Resources,
    entry: DeckLogic.Entry,
    context: Context,
) {
    val r = container.collectionWrite.setDeckCover(deck, dto.setCode, dto.collectorNumber)
    // On success the toast names the entry in a localized message; an HTTP error shows the
    // server's message, and a missing message or any other result shows a dash.
    val msg = when (r) {
        is ApiResult.Success   -> resources.getString(R.string.deck_cover_set, entry.name)
        is ApiResult.HttpError -> r.message ?: "–"
        else                   -> "–"
    }
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
