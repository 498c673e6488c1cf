/*
 * Keeps a deck binder list and a debounced deck search for one screen, each exposed as read-only
 * flows. Binders load at construction and reload quietly when the container reports collection
 * changes. A null binder state means a load is in progress.
 */
package net.torretia.mtgportal.feature.decks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.DeckHitsDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

class DecksViewModel(private val c: AppContainer) : ViewModel() {
    private val _state = MutableStateFlow<ApiResult<List<BinderDto>>?>(null)
    val state: StateFlow<ApiResult<List<BinderDto>>?> = _state.asStateFlow()

    init {
        load()
        // Reload quietly on every collection change after the current one.
        viewModelScope.launch {
            c.collectionWrite.changes.drop(1).collect { load(quiet = true) }
        }
    }

    // deck search by query
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()
    private val _hits = MutableStateFlow<Map<String, DeckHitsDto>>(emptyMap())
    val hits: StateFlow<Map<String, DeckHitsDto>> = _hits.asStateFlow()
    private var searchJob: Job? = null

    fun search(q: String) {
        _query.value = q
        searchJob?.cancel()
        // Cancelling the previous job first means only the newest query can write hits: typing
        // "ab" then "abc" within 300 ms cancels the "ab" job during its delay, so only "abc"
        // reaches the API.
        searchJob = viewModelScope.launch {
            val term = q.trim()
            if (term.isEmpty()) {
                _hits.value = emptyMap()
                return@launch
            }
            delay(300) // debounce
            val r = safeCall { c.api.deckSearch(term) }
            // A failed search clears the hits rather than keeping results from an earlier query.
            _hits.value = (r as? ApiResult.Success)?.data ?: emptyMap()
        }
    }

    /**
     * When exists is true, onDone runs with no network call; if creation fails, onDone is never
     * called.
     */
    fun create(name: String, exists: Boolean, onDone: () -> Unit) =
        viewModelScope.launch {
            if (exists) {
                onDone(); return@launch
            }
            if (c.collectionWrite.createBinder(name, "deck") is ApiResult.Success) {
                onDone()
            }
        }

    fun load(quiet: Boolean = false) = viewModelScope.launch {
        // A non-quiet load resets the state to null so the screen shows loading, while a quiet
        // load leaves the current list visible.
        if (!quiet) _state.value = null
        val r = safeCall { c.api.binders() }
        if (quiet && r !is ApiResult.Success) return@launch // keep last-good on refresh
        _state.value = r
    }
}
