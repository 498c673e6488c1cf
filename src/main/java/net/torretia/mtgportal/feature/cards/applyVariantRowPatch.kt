package net.torretia.mtgportal.feature.cards

import androidx.compose.runtime.MutableState
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.RowPatchDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.di.AppContainer

/**
 * Patches one [VariantDto] with a quantity change of `-1` and, on success, merges the
 * server-returned row into the local [rows] snapshot via [applyWrite]. When the
 * server reports the row as deleted, its id is passed along for removal.
 *
 * Returns [volatileText] for an `origin="csv"` row, `null` for any other
 * successful patch, and the failure message otherwise.
 */
internal suspend fun applyVariantRowPatch(
    container: AppContainer,
    v: VariantDto,
    volatileText: String,
    rows: MutableState<List<VariantDto>>,
): String? {
    // Only quantity is set; every other field of the patch keeps its default.
    val patch = RowPatchDto(
        quantityDelta = -1,
    )
    return when (val result = container.collectionWrite.patch(v.id, patch)) {
        is ApiResult.Success -> {
            // The id goes into the removal set only when the server flags the row as deleted;
            // otherwise nothing is dropped.
            val deleted = if (result.data.deleted) setOf(v.id) else emptySet()
            rows.value = applyWrite(rows.value, result.data.row, deleted)
            // A csv row returns the text even on success.
            if (v.origin == "csv") volatileText else null
        }
        else -> cardDetailFailure(result)
    }
}
