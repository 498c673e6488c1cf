/*
 * Holds the editions fetched from the API and the edition type filter read from settings. Each
 * load clears the result to null, then stores whatever safeCall returns; loads run at creation and
 * after every later collection change. setTypes only writes the encoded filter to settings, and
 * types picks it up from there.
 */
package net.torretia.mtgportal.feature.editions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.EditionDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

class EditionsViewModel(private val c: AppContainer) : ViewModel() {
    /**
     * Null before the first result and while any reload runs.
     */
    private val _data = MutableStateFlow<ApiResult<List<EditionDto>>?>(null)
    val data: StateFlow<ApiResult<List<EditionDto>>?> = _data.asStateFlow()
    /**
     * Seeded with the decoded current settings value, so types holds a filter before the first
     * emission.
     */
    val types: StateFlow<TypeFilter> = c.settings.editionTypes.map { TypeFilter.decode(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, TypeFilter.decode(c.settings.editionTypes.value))

    private var loadJob: Job? = null

    init { load()
        // Reload whenever the collection changes, skipping the current value.
        viewModelScope.launch { c.collectionWrite.changes.drop(1).collect { load() } }
    }
    fun load() = viewModelScope.launch { _data.value = null; _data.value = safeCall { c.api.editions() } }
        // Only the latest load may write: an earlier one still running is cancelled.
        .also { loadJob?.cancel(); loadJob = it }
    fun setTypes(f: TypeFilter) = viewModelScope.launch { c.settings.setEditionTypes(f.encode()) }
}
