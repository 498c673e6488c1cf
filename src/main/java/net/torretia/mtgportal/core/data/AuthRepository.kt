package net.torretia.mtgportal.core.data

import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.torretia.mtgportal.core.network.PortalApi

/**
 * Owns account access: probes whether the server is open or protected, and
 * holds the optional password through the SettingsRepository.
 */
class AuthRepository(private val api: PortalApi, private val settings: SettingsRepository) {

    private val _state = MutableStateFlow<AuthState>(AuthState.Unknown)
    val state: StateFlow<AuthState> = _state.asStateFlow()

    /** True when the server is open or we hold a valid password. */
    val isUnlocked: Boolean
        get() = state.value == AuthState.Open || state.value == AuthState.Unlocked

    /**
     * Asks the server how it stands (no password). The server is the source
     * of truth: 204 means open even if a secret was stored earlier.
     */
    suspend fun probe() {
        _state.value = try {
            when {
                api.authCheck(null).code() == HttpURLConnection.HTTP_NO_CONTENT -> {
                    settings.setSecret(null)
                    AuthState.Open
                }
                // Protected: a previously saved secret may still be valid.
                settings.secret.value?.let { api.authCheck(it).code() } ==
                    HttpURLConnection.HTTP_NO_CONTENT -> {
                    // Reached only when a stored secret exists and the server accepts it; a null
                    // secret makes the comparison false and falls through to Locked.
                    AuthState.Unlocked
                }
                else -> {
                    settings.setSecret(null)
                    AuthState.Locked
                }
            }
        } catch (ce: CancellationException) {
            // Rethrown so coroutine cancellation is not turned into Unknown.
            throw ce
        } catch (_: Exception) {
            // No setSecret here, so a stored password survives a network failure and the next
            // probe can retry it.
            AuthState.Unknown // backend unreachable: state unknown
        }
    }

    sealed interface UnlockResult {
        data object Ok : UnlockResult
        data object WrongPassword : UnlockResult
        data class Failed(val message: String) : UnlockResult
    }

    /** Validates the password and stores it on success. */
    suspend fun unlock(password: String): UnlockResult = try {
        val code = api.authCheck(password).code()
        if (code == HttpURLConnection.HTTP_NO_CONTENT) {
            settings.setSecret(password)
            _state.value = AuthState.Unlocked
            UnlockResult.Ok
        } else {
            // Any non-204 code, server errors included, counts as a wrong password; state and
            // stored secret stay unchanged.
            UnlockResult.WrongPassword
        }
    } catch (ce: CancellationException) {
        throw ce
    } catch (e: Exception) {
        // Falls back to the class name when the exception has no message.
        UnlockResult.Failed(e.message ?: e::class.java.simpleName)
    }

    /**
     * An Open or Unknown state is left as it is; only Unlocked drops to Locked.
     */
    suspend fun lock() {
        settings.setSecret(null)
        // A protected server has a password by definition, so "locked" is known.
        if (_state.value == AuthState.Unlocked) _state.value = AuthState.Locked
    }

    /** Drops the stored password and marks the server as locked. */
    suspend fun onForbidden() {
        settings.setSecret(null)
        _state.value = AuthState.Locked
    }

}
