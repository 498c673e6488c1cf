package net.torretia.mtgportal.feature.cards

import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.di.AppContainer

/**
 * Fetches the binders straight from the API for the detail screen's binder picker.
 */
internal suspend fun fetchBinders(container: AppContainer): List<BinderDto> =
    container.api.binders()
