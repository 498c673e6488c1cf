package net.torretia.mtgportal.feature.cards

import androidx.compose.runtime.MutableState
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.di.AppContainer

/**
 * Adds one copy of [v] to the collection via the collection write repository,
 * then merges the server-returned row into the local [rows] snapshot so the new
 * copy shows up immediately. Returns `null` on success and the failure message
 * otherwise.
 */
internal suspend fun addVariantToCollection(
    container: AppContainer,
    g: CardGroupDto,
    v: VariantDto,
    rows: MutableState<List<VariantDto>>,
): String? =
    when (val result = container.collectionWrite.addOne(g.setCode, g.collectorNumber, v)) {
        is ApiResult.Success -> {
            // Assigning a new list to the state, rather than changing it in place, makes Compose
            // redraw with the added copy.
            rows.value = applyWrite(rows.value, result.data)
            // Null means success; any returned string is a message to show.
            null
        }
        else -> cardDetailFailure(result)
    }
