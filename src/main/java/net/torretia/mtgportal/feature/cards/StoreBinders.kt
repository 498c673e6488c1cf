package net.torretia.mtgportal.feature.cards

import androidx.compose.runtime.MutableState

import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

/** Reloads the binder list into [binders], leaving it unchanged if the request fails. */
internal suspend fun storeBinders(
    container: AppContainer,
    binders: MutableState<List<BinderDto>>,
) {
    // Unlike fetchBinders, the call goes through safeCall; a non-Success result is dropped without
    // any message.
    val result = safeCall { container.api.binders() }
    if (result is ApiResult.Success) {
        binders.value = result.data
    }
}
