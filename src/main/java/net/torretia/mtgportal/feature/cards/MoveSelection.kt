/*
 * Sends a move of the selected row ids to a binder target through the collection writer, then
 * updates the shared selection state. The same toast path reports both success and failure.
 */
package net.torretia.mtgportal.feature.cards

import android.content.Context
import android.content.res.Resources
import android.widget.Toast

import androidx.compose.runtime.MutableState

import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.SelectionRowDto
import net.torretia.mtgportal.di.AppContainer

/** Moves the [ids] rows to [target], clears the selection on success and shows the outcome. */
internal suspend fun moveSelection(
    container: AppContainer,
    ids: List<Long>,
    target: BinderTarget,
    context: Context,
    resources: Resources,
    moving: MutableState<Boolean>,
    selected: MutableState<Map<String, List<SelectionRowDto>>>,
    selecting: MutableState<Boolean>,
) {
    val result = container.collectionWrite.moveRows(ids, target)
    // This is cleared before the result is checked, so the busy state ends even when the move
    // fails.
    moving.value = false
    // Only a success empties the selection and leaves selection mode. On failure the selected rows
    // stay in place.
    if (result is ApiResult.Success) {
        selected.value = emptyMap()
        selecting.value = false
    }
    // The message text comes from moveMessage for whichever result arrived.
    Toast.makeText(context, moveMessage(resources, result), Toast.LENGTH_LONG).show()
}
