package net.torretia.mtgportal.feature.cards

import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.di.AppContainer

/**
 * Calls the API without safeCall, so no ApiResult wrapping happens here.
 */
private suspend fun fetchBinders(container: AppContainer): List<BinderDto> =

          container.api.binders()
