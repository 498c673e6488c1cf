package net.torretia.mtgportal.feature.decks

import android.content.Context
import android.content.res.Resources
import android.widget.Toast

import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.di.AppContainer

/**
 * Persists the deck format and optional commander printing via the API.
 *
 * @param formatOnly `true` when only the format is sent (no commander
 *   printing).
 */
suspend fun applyDeckSettingsAndToast(
    formatOnly: Boolean,
    container: AppContainer,
    deck: String,
    format: DeckFormat,
    printing: CardGroupDto,
    resources: Resources,
    entry: DeckLogic.Entry,
    context: Context,
) {
    val cw = container.collectionWrite
    // When formatOnly is true, printing is not sent, so its set code and collector number are
    // ignored.
    val r = if (formatOnly) cw.setDeckSettings(deck, format.key)
    else cw.setDeckSettings(deck, format.key, printing.setCode, printing.collectorNumber)
    // The success text follows the same branch: a plain saved notice when only the format was
    // sent, otherwise the commander message naming the entry.
    val msg = when (r) {
        is ApiResult.Success   -> if (formatOnly) resources.getString(R.string.deck_saved)
        else resources.getString(R.string.deck_commander_set, entry.name)
        is ApiResult.HttpError -> r.message ?: "–"
        else                   -> "–"
    }
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
