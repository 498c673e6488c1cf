/*
 * Keeps the wishlist screen's state in a StateFlow and loads the list from c.wishlist on creation
 * and after every change. save, add and remove call c.wishlist.set, store any failure as a
 * message, then reload; clearMessage clears that message. export fetches text from c.api, stores
 * it and passes it to callbacks. filterWishlist searches, filters and sorts a list without
 * touching the state, and toInput turns an item back into the row save accepts.
 */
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
import net.torretia.mtgportal.core.network.dto.WishlistItemDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

class WishlistViewModel(private val c: AppContainer) : ViewModel() {

    private val _state = MutableStateFlow(WishlistUiState())
    val state: StateFlow<WishlistUiState> = _state.asStateFlow()

    init { load() }

    /**
     * Returning the Job lets a caller join until the new result is in the state.
     */
    fun load(): Job = viewModelScope.launch {
        // A failed earlier load gives way to the spinner; a loaded list stays while it refreshes.
        if (_state.value.data !is ApiResult.Success) _state.update { it.copy(data = null) }
        _state.update { it.copy(data = c.wishlist.load()) }
    }

    fun save(row: WishlistInputDto): Job = viewModelScope.launch {
        // The reload runs after report whether or not the set call failed.
        report(c.wishlist.set(row.name, true, row))
        load()
    }

    fun remove(name: String): Job = viewModelScope.launch {
        report(c.wishlist.set(name, false))
        load()
    }

    fun add(name: String): Job = viewModelScope.launch {
        // " Bolt " and "Bolt" become the same name; a blank or whitespace-only name returns with
        // no call and no reload.
        val n = name.trim()
        if (n.isEmpty()) return@launch
        report(c.wishlist.set(n, true))
        load()
    }

    fun export(onText: (String?) -> Unit, onError: (String) -> Unit): Job = viewModelScope.launch {
        // On failure onError gets the error, but the stored exportText keeps its last value.
        when (val r = safeCall { c.api.wishlistExport() }) {
            is ApiResult.Success -> {
                // A blank export is treated as no text
                val t = r.data.ifBlank { null }
                _state.update { it.copy(exportText = t) }
                onText(t)
            }
            is ApiResult.HttpError -> onError("HTTP ${r.code}: ${r.message}")
            is ApiResult.NetworkError -> onError(r.cause.message ?: r.cause.javaClass.simpleName)
        }
    }

    fun clearMessage() = _state.update { it.copy(message = null) }

    /**
     * Only failures write a message, so a later success leaves an earlier message in place until
     * clearMessage runs.
     */
    private fun report(r: ApiResult<*>) {
        val m = when (r) {
            is ApiResult.Success -> null
            is ApiResult.HttpError -> "HTTP ${r.code}: ${r.message}"
            is ApiResult.NetworkError -> r.cause.message ?: r.cause.javaClass.simpleName
        }
        if (m != null) _state.update { it.copy(message = m) }
    }
}

/**
 * State keys: target | upgrade | missing; any other value keeps every item.
 * Sort keys: added | name | change-asc | price-asc | price-desc.
 */
fun filterWishlist(items: List<WishlistItemDto>, query: String, state: String, sort: String): List<WishlistItemDto> {
    // A query of "  Bolt" becomes "bolt" and matches a name "Lightning Bolt" or a note containing
    // "bolt".
    val s = query.trim().lowercase()
    val out = items
        .filter { s.isEmpty() || it.name.lowercase().contains(s) || it.note.lowercase().contains(s) }
        .filter {
            when (state) {
                "target" -> it.targetMet
                "upgrade" -> it.needsUpgrade
                "missing" -> it.ownedQuantity == 0
                else -> true
            }
        }
    // A missing price counts as 0.0, so unpriced items come first in price-asc and last in
    // price-desc, with equal prices ordered by name. A missing changePct counts as 1e9 and sorts
    // last.
    return when (sort) {
        "name" -> out.sortedBy { it.name }
        "price-asc" -> out.sortedWith(compareBy({ it.price ?: 0.0 }, { it.name }))
        "price-desc" -> out.sortedWith(compareByDescending<WishlistItemDto> { it.price ?: 0.0 }.thenBy { it.name })
        "change-asc" -> out.sortedBy { it.changePct ?: 1e9 } // falling prices first
        "added" -> out.sortedByDescending { it.added }
        else -> out
    }
}

/**
 * Copies the stored fields into an input row, so an existing item can be edited and passed to
 * save.
 */
fun WishlistItemDto.toInput() =
    WishlistInputDto(name, setCode, collectorNumber, targetEur, minCondition, note, priority)
