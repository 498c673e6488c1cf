/*
 * Refreshes a Compose state that holds the binder list: the fetch runs inside safeCall, and only
 * an ApiResult.Success replaces the state's value, with its data assigned as a whole.
 */
package net.torretia.mtgportal.feature.editions

import net.torretia.mtgportal.feature.cards.fetchBinders
import androidx.compose.runtime.MutableState
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

/**
 * Loads the user's binders. A failure leaves the current list unchanged.
 */
internal suspend fun loadSetBinders(container: AppContainer, binders: MutableState<List<BinderDto>>) {
    val result = safeCall { fetchBinders(container) }
    if (result is ApiResult.Success) binders.value = result.data
}
