/*
 * Holds the settings screen's state: the saved base URL and auth state come from the container,
 * and a private check flow records server probes. saveAndTest sets the check to Running, saves the
 * URL, times the health call, stores the mapped outcome, then refreshes server state.
 */
package net.torretia.mtgportal.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.data.AuthRepository
import net.torretia.mtgportal.core.data.AuthState
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

class SettingsViewModel(
    private val c: AppContainer,
) : ViewModel() {
    val baseUrl: StateFlow<String> = c.settings.baseUrl
    val auth: StateFlow<AuthState> = c.auth.state

    private val _check = MutableStateFlow<ServerCheck>(ServerCheck.Idle)
    val check: StateFlow<ServerCheck> = _check.asStateFlow()

    /** Persists the URL, then probes /health and records the result. */
    fun saveAndTest(url: String): Job =
        viewModelScope.launch {
            _check.value = ServerCheck.Running
            // Saved before t0 is taken, so the measured time covers only the health call.
            c.settings.setBaseUrl(url)
            val t0 = System.nanoTime()
            _check.value =
                when (val r = safeCall { c.api.health() }) {
                    is ApiResult.Success ->
                        if (r.data.code() == 204) {
                            // Elapsed nanoseconds divided by 1_000_000 give whole milliseconds,
                            // truncated, e.g. 42_700_000 ns becomes 42 ms.
                            ServerCheck.Ok(millis = (System.nanoTime() - t0) / 1_000_000)
                        } else {
                            // Any other successful code, such as 200, is reported as an HTTP error
                            // carrying that code.
                            ServerCheck.HttpError(r.data.code())
                        }
                    is ApiResult.HttpError -> ServerCheck.HttpError(r.code)
                    is ApiResult.NetworkError ->
                        ServerCheck.NetworkError(r.cause.message ?: r.cause.javaClass.simpleName)
                }
            // Re-read the server state now that the URL may have changed.
            c.refreshServerState()
        }

    /** Verifies [pw] with the server; returns the boundary's verdict. */
    suspend fun unlock(pw: String): AuthRepository.UnlockResult = c.auth.unlock(pw)

    /**
     * Runs in viewModelScope, so the call is cancelled if the ViewModel is cleared first.
     */
    fun lock(): Job =
        viewModelScope.launch { c.auth.lock() }
}
