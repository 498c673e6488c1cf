package net.torretia.mtgportal.feature.deckchecker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.OwnedByNameRequest
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

/** Deck Checker. Resolves owned quantities for a pasted list in batches of up to 500 names and
 *  can add the missing cards to the wishlist. */
class DeckCheckerViewModel(private val c: AppContainer) : ViewModel() {

    private val _state = MutableStateFlow(DeckState())
    val state: StateFlow<DeckState> = _state.asStateFlow()

    /** Parse the list and resolve owned quantities. An empty/unparseable list yields no lines. */
    fun check(text: String) = viewModelScope.launch {
        val entries = DecklistParser.parse(text)
        // Replaces the whole state, so a prior error or bulk result is cleared and lines becomes
        // empty rather than null.
        if (entries.isEmpty()) { _state.update { DeckState(lines = emptyList()) }; return@launch }
        _state.update { it.copy(checking = true, error = null) }

        // For example, 1,200 distinct names make three requests of 500, 500 and 200.
        val owned = LinkedHashMap<String, Int>()
        // At most 500 distinct names per request.
        for (chunk in entries.map { it.name }.distinct().chunked(500)) {
            // Any non-success stops the check, names already resolved are discarded, and lines
            // keeps its previous value.
            when (val r = safeCall { c.api.ownedByName(OwnedByNameRequest(chunk)) }) {
                is ApiResult.Success -> owned.putAll(r.data)
                else -> { _state.update { it.copy(checking = false, error = r) }; return@launch }
            }
        }
        // A fresh state also drops error and bulk fields. Names are looked up lowercased, and a
        // name missing from the map counts as 0 owned.
        _state.update {
            DeckState(
                lines = entries.map { e -> DeckLine(e, owned[e.name.lowercase()] ?: 0) },
            )
        }
    }

    /** Add every still-missing card to the wishlist (best-effort; each failure is counted). */
    fun addMissing(names: List<String>) = viewModelScope.launch {
        _state.update { it.copy(bulkRunning = true) }
        var ok = 0
        var fail = 0
        // Names are sent one at a time, and a failure does not stop later names.
        names.forEach { name ->
            when (c.wishlist.set(name, true)) { is ApiResult.Success -> ok++; else -> fail++ }
        }
        _state.update { it.copy(bulkRunning = false, bulkResult = ok to fail) }
    }

    /** Clear the bulk-add result. */
    fun clearBulkResult() = _state.update { it.copy(bulkResult = null) }
}
