package net.torretia.mtgportal.feature.wishlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.WishlistInputDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

class WishlistViewModel(private val c: AppContainer) : ViewModel() {

    private val _state = MutableStateFlow(WishlistUiState())
    val state: StateFlow<WishlistUiState> = _state.asStateFlow()

    init { load() }

    fun load(): Job = viewModelScope.launch {
        if (_state.value.data == null) _state.update { it.copy(data = null) }
        _state.update { it.copy(data = c.wishlist.load()) }
    }

    fun save(row: WishlistInputDto): Job = viewModelScope.launch {
        report(c.wishlist.set(row.name, true, row))
        // The list is reloaded even when the write failed, so the state matches what the store now
        // returns.
        load()
    }

    fun remove(name: String): Job = viewModelScope.launch {
        report(c.wishlist.set(name, false))
        load()
    }

    fun add(name: String): Job = viewModelScope.launch {
        val n = name.trim()
        // A blank or whitespace-only name is dropped without any message.
        if (n.isEmpty()) return@launch
        report(c.wishlist.set(n, true))
        load()
    }

    fun export(onText: (String?) -> Unit): Job = viewModelScope.launch {
        // On failure the error is reported and onText gets null, but the stored exportText keeps
        // its last value.
        when (val r = safeCall { c.api.wishlistExport() }) {
            is ApiResult.Success -> {
                // A blank export is treated as no text
                val t = r.data.ifBlank { null }
                _state.update { it.copy(exportText = t) }
                onText(t)
            }
            else -> { report(r); onText(null) }
        }
    }

    fun clearMessage() = _state.update { it.copy(message = null) }

    private fun report(r: ApiResult<*>) {
        val m = when (r) {
            is ApiResult.Success -> null
            is ApiResult.HttpError -> "HTTP ${r.code}: ${r.message}"
            is ApiResult.NetworkError -> r.cause.message ?: r.cause.javaClass.simpleName
        }
        // A success never clears an earlier message; it stays until clearMessage is called.
        if (m != null) _state.update { it.copy(message = m) }
    }
}
