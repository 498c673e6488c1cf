package net.torretia.mtgportal.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

class DashboardViewModel(private val c: AppContainer) : ViewModel() {
    private val _state = MutableStateFlow(DashboardState())
    val state: StateFlow<DashboardState> = _state.asStateFlow()

    init {
        load()
        // Re-fetch when the collection changes. drop(1) skips the initial value,
        // since load() already ran above.
        viewModelScope.launch { c.collectionWrite.changes.drop(1).collect { load() } }
    }

    fun load(): Job = viewModelScope.launch {
        // Clear the dashboard result before re-fetching.
        _state.update { it.copy(dashboard = null) }

        // Fire all fetches concurrently before the first await.
        val historyDeferred = async { safeCall { c.api.valueHistory() } }
        // Uses whatever moversDays holds when this fetch starts.
        val moversDeferred = async { safeCall { c.api.valueMovers(_state.value.moversDays) } }
        val dash = safeCall { c.api.dashboard() }

        // A failed history fetch becomes an empty list, while a failed movers fetch becomes null;
        // the dashboard keeps its ApiResult so its error stays visible.
        val data = (historyDeferred.await() as? ApiResult.Success)?.data.orEmpty()
        val movers = (moversDeferred.await() as? ApiResult.Success)?.data

        // One update, so observers see all three results together.
        _state.update { it.copy(dashboard = dash, history = data, movers = movers) }
    }

    fun setMoversDays(days: Int): Job = viewModelScope.launch {
        _state.update { it.copy(moversDays = days) }
        val r = safeCall { c.api.valueMovers(days) }
        // Only a success for the window still chosen replaces movers, so a failed or outdated
        // fetch leaves the shown list.
        if (r is ApiResult.Success) _state.update { if (it.moversDays == days) it.copy(movers = r.data) else it }
    }
}
