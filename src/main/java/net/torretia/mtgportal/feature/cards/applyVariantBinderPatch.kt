package net.torretia.mtgportal.feature.cards

import androidx.compose.runtime.MutableState
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.RowPatchDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.di.AppContainer

/**
 * Saves the chosen [target] binder for one [VariantDto], sending only
 * `binderName`/`binderType` and leaving every other field at its default,
 * then merges the server-returned row into the local [rows] snapshot via
 * [applyWrite], replacing the old row by id.
 *
 * Returns [volatileText] for an `origin="csv"` row, `null` for any other
 * successful patch, and the failure message otherwise.
 */
internal suspend fun applyVariantBinderPatch(
    container: AppContainer,
    v: VariantDto,
    target: BinderTarget,
    volatileText: String,
    rows: MutableState<List<VariantDto>>,
): String? {
    // Only the binder fields are sent, so quantity and the rest stay unchanged.
    val patch = RowPatchDto(
        binderName = target.name,
        binderType = target.type,
    )
    return when (val result = container.collectionWrite.patch(v.id, patch)) {
        is ApiResult.Success -> {
            // The old id is removed when the server hands back another row (the copies merged
            // into one already in the target); a row with the same id is updated in place.
            val removed = if (result.data.row?.id == v.id) emptySet() else setOf(v.id)
            rows.value = applyWrite(rows.value, result.data.row, removed)
            // A csv row returns the text even on success.
            if (v.origin == "csv") volatileText else null
        }
        else -> cardDetailFailure(result)
    }
}
