/*
 * Runs a two-stage setup screen. connect() checks the server, saves its address and asks auth
 * whether a password is needed, which moves step to PASSWORD or DONE. unlock() or skipPassword()
 * then finishes. The UI reads step and check only as read-only flows.
 */
package net.torretia.mtgportal.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.torretia.mtgportal.core.data.AuthRepository
import net.torretia.mtgportal.core.data.AuthState
import net.torretia.mtgportal.core.data.SettingsRepository
import net.torretia.mtgportal.di.AppContainer

/**
 * First-run flow: probe the entered address via the health check; only on a 204 persist
 * the URL, then run the lock probe and optionally unlock.
 */
class SetupViewModel(private val c: AppContainer) : ViewModel() {
    enum class Step { SERVER, PASSWORD, DONE }

    private val _step = MutableStateFlow(Step.SERVER)
    val step = _step.asStateFlow()

    private val _check = MutableStateFlow<ServerCheck>(ServerCheck.Idle)
    val check = _check.asStateFlow()

    /**
     * Each call starts a new coroutine in viewModelScope. A failed or non-204 check leaves step
     * unchanged, so the user can try again.
     */
    fun connect(input: String) = viewModelScope.launch {
        val url = SettingsRepository.normalizeUrl(input)
        _check.value = ServerCheck.Running
        val started = System.nanoTime()
        val code = try {
            withContext(Dispatchers.IO) { c.http.health(url) }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the scope is not shown as a network error.
            throw e
        } catch (e: Exception) {
            _check.value = ServerCheck.NetworkError(e.message ?: e.javaClass.simpleName)
            return@launch
        }
        if (code != 204) {
            _check.value = ServerCheck.HttpError(code)
            return@launch
        }
        // Dividing the elapsed nanoseconds by 1_000_000 gives milliseconds, so 42_000_000 ns
        // becomes 42.
        _check.value = ServerCheck.Ok((System.nanoTime() - started) / 1_000_000)
        c.settings.setBaseUrl(url)
        c.auth.probe()
        // Reads auth state right after probe() returns, so probe must have updated it by then.
        _step.value = if (c.auth.state.value == AuthState.Locked) Step.PASSWORD else Step.DONE
    }

    suspend fun unlock(pw: String): AuthRepository.UnlockResult {
        val r = c.auth.unlock(pw)
        // Any other result keeps the PASSWORD step and is returned for the caller to show.
        if (r == AuthRepository.UnlockResult.Ok) _step.value = Step.DONE
        return r
    }

    fun skipPassword() { _step.value = Step.DONE }
}
