/*
 * Backs the admin settings screen, keeping server status and the busy flag and message in one
 * state flow and exposing the shared UI config from the container. Each admin action is wrapped in
 * the private run helper, which marks the screen busy, runs a suspend block that returns a
 * message, stores it, then reloads status. Background jobs such as sync and import are started on
 * the server and then polled through the status endpoint. Actions that change the collection on
 * the server call noteExternalChange so it reloads.
 */
package net.torretia.mtgportal.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.ImportConfigDto
import net.torretia.mtgportal.core.network.dto.UiConfigDto
import net.torretia.mtgportal.core.network.dto.UiConfigInputDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.core.network.safeStatus
import net.torretia.mtgportal.di.AppContainer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class AdminViewModel(private val c: AppContainer) : ViewModel() {
    private val _state = MutableStateFlow(AdminState())
    val state: StateFlow<AdminState> = _state.asStateFlow()

    val config: StateFlow<UiConfigDto> = c.config.config

    /**
     * Loads status once on creation; later reloads come from run and backup.
     */
    init { refreshStatus() }

    fun refreshStatus() = viewModelScope.launch {
        val r = safeCall { c.api.status() }
        // Failures are ignored here, so the previous status stays and no message is shown.
        if (r is ApiResult.Success) _state.update { it.copy(status = r.data) }
    }

    // ---- config ------------------------------------------------------------
    fun saveConfig(
        enabled: Boolean,
        count: Int,
        hidden: List<String>,
        ok: String,
    ) = run {
        val r = safeCall {
            c.api.setConfig(
                UiConfigInputDto(
                    enabled,
                    count.coerceIn(1, 30),
                    hidden,
                )
            )
        }
        // Reloads the shared config only after a successful save, so the config flow never shows
        // unsaved values.
        if (r is ApiResult.Success) c.config.refresh()
        toMessage(r, ok)
    }

    /** Sync is accepted immediately and runs in the background, so poll status until done. */
    fun sync(started: String) = run {
        when (val r = safeStatus { c.api.sync() }) {
            is ApiResult.Success -> {
                _state.update { it.copy(message = started) }
                // Waits 3 seconds before the first poll, then 3 seconds between polls. There is no
                // upper limit; polling stops when the job stops running or a status call fails.
                delay(3000)
                while (true) {
                    val st = (safeCall { c.api.status() } as? ApiResult.Success)?.data
                    if (st != null) _state.update { it.copy(status = st) }
                    if (st == null || !st.running) break
                    delay(3000)
                }
                // Null makes run keep the started message set above, since it writes msg ?:
                // it.message.
                null
            }
            else -> toMessage(r, "")
        }
    }

    /** Configure the background import (mode + interval). */
    fun saveImport(mode: String, minutes: Int, ok: String) = run {
        val r = safeCall { c.api.setImportConfig(ImportConfigDto(mode, minutes)) }
        toMessage(r, ok)
    }

    /** Run the remote collection import now. Kicks off the job, then polls until it
     *  finishes; on success note the external change so the collection reloads. */
    fun importNow(done: String, nothing: String, failed: (String) -> String) = run {
        // The last import time seen before starting, used to tell a newly finished import from an
        // old one. If status was never loaded, this is empty, so any non-empty lastAt counts as
        // new.
        val before = _state.value.status?.remoteImport?.lastAt.orEmpty()
        when (val r = safeStatus { c.api.importRun() }) {
            is ApiResult.Success -> {
                // up to ~5 min
                repeat(150) {
                    delay(2000)
                    val st = (safeCall { c.api.status() } as? ApiResult.Success)?.data ?: return@repeat
                    _state.update { s -> s.copy(status = st) }
                    val ri = st.remoteImport
                    if (!ri.running) {
                        return@run when {
                            // Success needs a changed lastAt. Otherwise a non-empty lastError
                            // gives the failure text, and anything else gives the nothing message.
                            ri.lastAt.isNotEmpty() && ri.lastAt != before -> { c.collectionWrite.noteExternalChange(); done }
                            ri.lastError.isNotEmpty() -> failed(ri.lastError)
                            else -> nothing
                        }
                    }
                }
                // Timed out while still running. run cleared the message at start, so none is
                // shown.
                null
            }
            else -> toMessage(r, "")
        }
    }

    /** Start the image sync on the server. Accepted asynchronously, so just
     *  surface the confirmation. */
    fun imagesSync(ok: String) = run {
        val r = safeStatus { c.api.imagesSync() }
        toMessage(r, ok)
    }

    /** Start a backup now. It runs asynchronously, so refresh the status again
     *  a few seconds later. */
    fun backup(ok: String) = run {
        val r = safeStatus { c.api.backup() }
        val msg = toMessage(r, ok)
        // A separate coroutine, so the busy flag clears without waiting the 5 seconds. This runs
        // whether or not the request succeeded.
        viewModelScope.launch {
            delay(5000)
            refreshStatus()
        }
        msg
    }

    /** Restore the latest backup on the server. */
    fun restoreLatest(ok: String) = run {
        val r = safeStatus { c.api.restoreLatest() }
        if (r is ApiResult.Success) c.collectionWrite.noteExternalChange()
        toMessage(r, ok)
    }

    /** Ask the server to reset the collection. */
    fun reset(ok: String) = run {
        val r = safeStatus { c.api.reset() }
        if (r is ApiResult.Success) c.collectionWrite.noteExternalChange()
        toMessage(r, ok)
    }

    fun upload(bytes: ByteArray, format: (total: Int, added: Int, updated: Int) -> String) = run {
        // The bytes are sent unchanged as a CSV request body; the reply carries the total, added
        // and updated counts passed to format.
        val req = bytes.toRequestBody("text/csv".toMediaType())
        when (val r = safeCall { c.api.upload(req) }) {
            is ApiResult.Success -> {
                c.collectionWrite.noteExternalChange()   // collection changed → reload
                format(r.data.total, r.data.added, r.data.updated)
            }
            else -> toMessage(r, "")
        }
    }

    fun clearMessage() = _state.update { it.copy(message = null) }

    private fun run(block: suspend () -> String?) = viewModelScope.launch {
        // Clearing the old message first means a block that returns null leaves only what it set
        // itself.
        _state.update { it.copy(busy = true, message = null) }
        val msg = block()
        _state.update { it.copy(busy = false, message = msg ?: it.message) }
        refreshStatus()
    }

    private suspend fun toMessage(result: ApiResult<*>, ok: String): String = when (result) {
        is ApiResult.Success -> ok
        is ApiResult.HttpError -> {
            // A 403 response also tells the auth component before the error text is built.
            if (result.code == 403) c.auth.onForbidden()
            "HTTP ${result.code}: ${result.message}"
        }
        is ApiResult.NetworkError -> result.cause.message ?: result.cause.javaClass.simpleName
    }
}
