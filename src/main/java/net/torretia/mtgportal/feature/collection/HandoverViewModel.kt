package net.torretia.mtgportal.feature.collection

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.di.AppContainer

/**
 * Drives the ManaBox handover sheet: exports the collection CSV, keeps it as a pending
 * export, and confirms or discards it.
 */
class HandoverViewModel(private val c: AppContainer) : ViewModel() {

    /**
     * The pending export is restored from settings, so an unconfirmed handover survives the view
     * model being recreated.
     */
    private val _state = MutableStateFlow(
        HandoverState(pending = PendingExport.decode(c.settings.pendingExport.value)),
    )
    val state: StateFlow<HandoverState> = _state.asStateFlow()

    /** The CSV file written for [p] in the cache's export directory. */
    fun file(context: Context, p: PendingExport): File = File(File(context.cacheDir, EXPORT_DIR), p.fileName)

    /** Export the CSV, write the file, and persist the export as pending. */
    fun export(context: Context, noneText: String) = run {
        _state.update { it.copy(busy = true, message = null) }
        when (val created = c.collectionWrite.exportForManabox()) {
            is ApiResult.Success -> {
                val export = created.data
                if (export.cards == 0) {
                    // Nothing to hand over — don't write an empty pending.
                    _state.update { it.copy(busy = false, message = noneText) }
                    return@run
                }
                // For example, export id 42 gives "magic-portal-app-42.csv".
                val fileName = "magic-portal-app-${export.id}.csv"
                withContext(Dispatchers.IO) {
                    val dir = File(context.cacheDir, EXPORT_DIR).apply { mkdirs() }
                    // Earlier export files are removed so the directory only holds the file for
                    // the newest pending export.
                    dir.listFiles()?.forEach { it.delete() } // one handover at a time
                    File(dir, fileName).writeBytes(export.csv)
                }
                val pending = PendingExport(export.id, export.cards, fileName)
                // The export is persisted before state is updated, so the pending export is stored
                // even if the sheet goes away now.
                c.settings.setPendingExport(pending.encode())
                _state.update { it.copy(pending = pending, busy = false) }
            }
            is ApiResult.HttpError -> _state.update { it.copy(busy = false, message = describe(created)) }
            is ApiResult.NetworkError -> _state.update { it.copy(busy = false, message = describe(created)) }
        }
    }

    /** After importing the file into ManaBox: confirm the pending export and clear it. */
    fun confirm(doneText: (moved: Int, missing: Int) -> String) = run {
        // Without a pending export there is nothing to confirm, so the call does nothing.
        val pending = _state.value.pending ?: return@run
        _state.update { it.copy(busy = true, message = null) }
        // On an error the pending export is kept, so confirming can be retried.
        when (val confirmed = c.collectionWrite.confirmExport(pending.id)) {
            is ApiResult.Success -> {
                // An empty string decodes to no pending export.
                c.settings.setPendingExport("")
                _state.update { it.copy(pending = null, busy = false, message = doneText(confirmed.data.moved, confirmed.data.missing)) }
            }
            is ApiResult.HttpError -> _state.update { it.copy(busy = false, message = describe(confirmed)) }
            is ApiResult.NetworkError -> _state.update { it.copy(busy = false, message = describe(confirmed)) }
        }
    }

    /** Drop a pending export without confirming it. */
    fun discard() = viewModelScope.launch {
        // This does not go through run, so it also works while a request is busy.
        c.settings.setPendingExport("")
        _state.update { it.copy(pending = null, message = null) }
    }

    private fun run(block: suspend () -> Unit) {
        // A new request is ignored while one is in flight; each block sets busy as its first step.
        if (_state.value.busy) return
        viewModelScope.launch { block() }
    }

    private fun describe(err: ApiResult<*>): String? = when (err) {
        is ApiResult.HttpError -> err.message
        is ApiResult.NetworkError -> err.cause.message ?: err.cause.javaClass.simpleName
        is ApiResult.Success -> null
    }

    companion object {
        const val EXPORT_DIR = "exports"
    }
}
