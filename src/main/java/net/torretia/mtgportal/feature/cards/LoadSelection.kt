/*
 * Fills the selection with every row the view model resolves for the current filter, and shows a
 * long toast if that fails. The shared moving flag is cleared afterwards in both cases.
 */
package net.torretia.mtgportal.feature.cards

import android.content.Context
import android.content.res.Resources
import android.widget.Toast

import androidx.compose.runtime.MutableState

import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.SelectionRowDto

/** Resolves every row matching the current filter and adds it to the selection. */
internal suspend fun loadSelection(
    viewModel: CardsViewModel,
    context: Context,
    resources: Resources,
    selected: MutableState<Map<String, List<SelectionRowDto>>>,
    moving: MutableState<Boolean>,
) {
    // Map plus merges the result into the existing selection. A group key already selected takes
    // the newly fetched variants, and other entries stay.
    when (val result = viewModel.selectionForFilter()) {
        is ApiResult.Success ->
            selected.value = selected.value + result.data.groups.associate { it.key to it.variants }
        else ->
            Toast
                .makeText(
                    context,
                    resources.getString(R.string.cards_select_failed),
                    Toast.LENGTH_LONG,
                ).show()
    }
    // This runs after either branch, so the busy flag never stays set after a failed lookup.
    moving.value = false
}
