/*
 * Sends a one-variant move request and turns the resulting ApiResult into toast text.
 */
package net.torretia.mtgportal.feature.decks

import android.content.Context
import android.content.res.Resources
import android.widget.Toast
import androidx.compose.runtime.MutableState
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.di.AppContainer

/** Moves a variant into the open deck, reports the outcome in a toast and triggers a refresh. */
internal suspend fun addCardsToDeck(
    container: AppContainer,
    v: VariantDto,
    deck: String,
    res: Resources,
    group: CardGroupDto,
    ctx: Context,
    busy: MutableState<Boolean>,
    refresh: MutableState<Int>,
) {
    // Quantity is 1 when the variant holds more than one copy (e.g. 3 → 1); for 1 or fewer, 0 is
    // sent.
    val result = container.collectionWrite.moveRows(
        ids = listOf(v.id),
        target = BinderTarget(deck, "deck"),
        quantity = if (v.quantity > 1) 1 else 0,
    )
    // Cleared before the message is built, so busy drops for every result type, failures included.
    busy.value = false
    // Success names the group and binder, using the no-binder string when binderName is empty and
    // appending the volatile note if flagged; a network error without a message shows a dash.
    val msg = when (result) {
        is ApiResult.Success -> res.getString(R.string.deck_added, group.name, v.binderName.ifEmpty { res.getString(R.string.scan_add_no_binder) }) +
            if (result.data.volatile) " " + res.getString(R.string.deck_volatile) else ""
        is ApiResult.HttpError -> result.message
        is ApiResult.NetworkError -> result.cause.message ?: "–"
    }
    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
    // Incremented for every outcome, failed moves included.
    refresh.value++
}
