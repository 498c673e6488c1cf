package net.torretia.mtgportal.feature.editions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.model.SetCode
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

class SetCardsViewModel(private val c: AppContainer, private val code: String) : ViewModel() {
    private val _state = MutableStateFlow(SetCardsState())
    val state: StateFlow<SetCardsState> = _state.asStateFlow()

    init {
        load()
        // Quiet refresh whenever the collection changes (the current value is skipped).
        viewModelScope.launch { c.collectionWrite.changes.drop(1).collect { load(quiet = true) } }
    }

    /** With [quiet], no skeleton is shown and a failure does NOT replace the cards (used to reload after an edit). */
    fun load(quiet: Boolean = false) = viewModelScope.launch {
        if (!quiet) _state.value = SetCardsState()
        // The set lookup runs alongside the cards request. A failed sets call, or a code missing
        // from its map, yields null here rather than an error.
        val setDef = async { (safeCall { c.api.sets() } as? ApiResult.Success)?.data?.get(SetCode.key(code)) }
        val res = safeCall { c.api.setCards(SetCode.key(code)) }
        val set = setDef.await()
        if (quiet && res !is ApiResult.Success) return@launch   // keeps the data shown
        // A null set keeps the one already in state, so a reload never clears set details it had
        // loaded before.
        _state.value = SetCardsState(res, set ?: _state.value.set)
    }
}
