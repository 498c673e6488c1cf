/*
 * Keeps a binder list and a one-line user message for a screen, each exposed as a read-only state
 * flow. The list is fetched through safeCall when the model is built and again after every later
 * emission of the collection change stream. A null list state means a fetch is in progress.
 * Create, delete and rename go through the collection write service and turn the result into a
 * message, and only rename calls load itself.
 */
package net.torretia.mtgportal.feature.binders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.BinderPatchDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

class BindersViewModel(private val c: AppContainer) : ViewModel() {
    private val _state = MutableStateFlow<ApiResult<List<BinderDto>>?>(null)
    val state: StateFlow<ApiResult<List<BinderDto>>?> = _state.asStateFlow()

    init {
        load()
        // Reload the list whenever the collection changes, skipping the current value.
        viewModelScope.launch { c.collectionWrite.changes.drop(1).collect { load() } }
    }

    /**
     * Initialized after the init block, so code run from init must not read or write it.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    fun load(): Job = viewModelScope.launch {
        // Clear first, then set the fresh result.
        _state.value = null
        _state.value = safeCall { c.api.binders() }
    }

    /**
     * Success yields the given text, HTTP errors their message, and network errors the throwable's
     * message, which can be null and so clears the message.
     */
    private fun report(r: ApiResult<*>, ok: String) {
        _message.value = when (r) {
            is ApiResult.Success -> ok
            is ApiResult.HttpError -> r.message
            is ApiResult.NetworkError -> r.cause.message
        }
    }

    fun create(name: String, type: String, okText: String): Job = viewModelScope.launch {
        report(c.collectionWrite.createBinder(name, type), okText)
    }

    fun delete(name: String, okText: String): Job = viewModelScope.launch {
        report(c.collectionWrite.deleteBinder(name), okText)
    }

    /** On success the message is [volatileText] if the change is volatile, otherwise null; on failure it is the error message. */
    fun rename(from: String, to: String, type: String, volatileText: String): Job = viewModelScope.launch {
        // Only the new name is trimmed. A success that is not volatile sets the message to null,
        // clearing any earlier one.
        when (val r = c.collectionWrite.renameBinder(from, BinderPatchDto(to.trim(), type))) {
            is ApiResult.Success -> { _message.value = if (r.data.volatile) volatileText else null; load() }
            is ApiResult.HttpError -> _message.value = r.message
            is ApiResult.NetworkError -> _message.value = r.cause.message
        }
    }
}
