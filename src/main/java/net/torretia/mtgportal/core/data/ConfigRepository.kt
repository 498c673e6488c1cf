package net.torretia.mtgportal.core.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.PortalApi
import net.torretia.mtgportal.core.network.dto.UiConfigDto
import net.torretia.mtgportal.core.network.safeCall

/**
 * The server's UI configuration (random cards, hidden menu items, image mirror) and the image
 * URLs that follow from it and the configured server.
 */
class ConfigRepository(
    private val api: PortalApi,
    settings: SettingsRepository,
    scope: CoroutineScope,
) {
    private val _config = MutableStateFlow(UiConfigDto())
    val config: StateFlow<UiConfigDto> = _config.asStateFlow()

    val imageUrls: StateFlow<ImageUrls> = combine(settings.baseUrl, _config) { base, cfg ->
        ImageUrls(base, cfg.imageMirror)
    }.stateIn(scope, SharingStarted.Eagerly, ImageUrls(settings.baseUrl.value, false))

    /** Loads the configuration; a failed call keeps the last one. */
    suspend fun refresh() {
        (safeCall { api.config() } as? ApiResult.Success)?.let { _config.value = it.data }
    }
}
