package net.torretia.mtgportal.feature.cards

import androidx.compose.runtime.MutableState
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

// Failures are ignored; the binder list only updates on success.
internal suspend fun loadCardBinders(
    container: AppContainer,
    binders: MutableState<List<BinderDto>>,
) {
    (safeCall { fetchBinders(container) } as? ApiResult.Success)?.let { binders.value = it.data }
}
