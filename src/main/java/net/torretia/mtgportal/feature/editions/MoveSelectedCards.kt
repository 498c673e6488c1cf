/*
 * Finishes a batch move of collection rows to a binder target, then updates the caller's busy and
 * selection states based on the result.
 */
package net.torretia.mtgportal.feature.editions

import android.content.Context
import android.content.res.Resources
import android.widget.Toast
import androidx.compose.runtime.MutableState
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.di.AppContainer
import net.torretia.mtgportal.feature.cards.moveMessage

/** Run the batch move then clear the selection on success and toast the result (one [moveMessage]). */
internal suspend fun moveSelectedCards(
    container: AppContainer,
    ids: List<Long>,
    target: BinderTarget,
    context: Context,
    res: Resources,
    moving: MutableState<Boolean>,
    selected: MutableState<Set<String>>,
    selecting: MutableState<Boolean>,
) {
    val result = container.collectionWrite.moveRows(ids, target)
    // The busy flag is reset before the result is checked, so it ends up false whether the move
    // succeeded or failed.
    moving.value = false
    // On failure, the selection set and selection mode are left as they were, so the chosen cards
    // stay selected.
    if (result is ApiResult.Success) {
        selected.value = emptySet()
        selecting.value = false
    }
    Toast.makeText(context, moveMessage(res, result), Toast.LENGTH_LONG).show()
}
