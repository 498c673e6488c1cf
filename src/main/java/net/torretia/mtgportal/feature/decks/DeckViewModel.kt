package net.torretia.mtgportal.feature.decks

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModel
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

/**
 * Holds the binder matching name as a deck, with its cards fetched sorted by name.
 */
class DeckViewModel(
    private val c: AppContainer,
    private val name: String,
) : ViewModel() {

    private val _state = MutableStateFlow(DeckState())
    val state: StateFlow<DeckState> = _state.asStateFlow()

    init { load()
        // Quiet re-fetch whenever the collection changes, skipping the
        // value the change flow already holds on init.
        viewModelScope.launch {
            c.collectionWrite.changes.drop(1).collect { load(quiet = true) }
        }
    }

    fun load(quiet: Boolean = false): Job = viewModelScope.launch {
        // A full load clears the current result; a quiet refetch keeps the
        // existing card list in place.
        if (!quiet) _state.value = _state.value.copy(cards = null)
        // The binder list is fetched alongside the card request, so the two calls overlap instead
        // of running one after the other.
        val deckDeferred = async { safeCall { c.api.binders() } }
        val cards = safeCall {
            c.api.cards(
                binder = name,
                sort = "name", limit = 500,
            )
        }
        
        val decksResult = deckDeferred.await()
        // A failed binder fetch gives null here, so the deck and binders below keep their previous
        // values.
        val decks = (decksResult as? ApiResult.Success)?.data

        // A failed quiet refetch leaves the previously loaded cards in the state.
        if (quiet && cards !is ApiResult.Success) return@launch
        
        _state.value = DeckState(
            deck = decks?.find { it.name == name } ?: _state.value.deck,
            cards = when (cards) {
                is ApiResult.Success -> ApiResult.Success(cards.data.groups)
                is ApiResult.HttpError -> cards
                is ApiResult.NetworkError -> cards
            },
            binders = decks ?: _state.value.binders
        )
    }

    fun delete(onDone: () -> Unit): Job = viewModelScope.launch {
        // onDone runs only on a successful delete; any failure is dropped without changing the
        // state.
        if (c.collectionWrite.deleteBinder(name) is ApiResult.Success) onDone()
    }
}
