package net.torretia.mtgportal.feature.collection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer
import net.torretia.mtgportal.scanner.ScanSessionResult

/**
 * Holds an add-to-collection (binder + condition) choice and posts scan results to the
 * server, tagged with a session UUID generated once per view model.
 */
class AddToCollectionViewModel(private val c: AppContainer) : ViewModel() {

    /**
     * The target falls back from the container's scanTarget, to the binder remembered after the
     * last successful add, to BinderTarget("").
     */
    private val _state = MutableStateFlow(AddUiState(target = c.scanTarget ?: decodeTarget(c.settings.lastBinder.value) ?: BinderTarget("")))
    val state: StateFlow<AddUiState> = _state.asStateFlow()

    // Shared by every addScan call of this view model.
    private val sessionKey = UUID.randomUUID().toString()

    init {
        viewModelScope.launch {
            // A failed binder fetch is ignored, leaving binders unchanged.
            val result = safeCall { c.api.binders() }
            if (result is ApiResult.Success) {
                _state.update { it.copy(binders = result.data) }
            }
        }
    }

    fun setTarget(t: BinderTarget) = _state.update { it.copy(target = t) }
    fun setCondition(cond: String) = _state.update { it.copy(condition = cond) }

    /** Add a scan's confirmed cards to the collection. No-op while saving or once saved. */
    fun save(result: ScanSessionResult) {
        val s = _state.value
        // Stops repeated taps from posting the same scan twice. After Failed, a retry is allowed
        // and reuses sessionKey.
        if (s.save is SaveState.Saving || s.save is SaveState.Done) return
        _state.update { it.copy(save = SaveState.Saving) }
        viewModelScope.launch {
            // Uses the target and condition captured when save was called, so edits made during
            // the request don't affect this add.
            val api = c.collectionWrite.addScan(result, s.target, s.condition, sessionKey)
            _state.update {
                when (api) {
                    is ApiResult.Success -> it.copy(save = SaveState.Done(api.data, s.target))
                    is ApiResult.HttpError -> it.copy(save = SaveState.Failed(api.message))
                    is ApiResult.NetworkError -> it.copy(
                        save = SaveState.Failed(api.cause.message ?: api.cause.javaClass.simpleName),
                    )
                }
            }
            // Only a successful add overwrites the remembered binder.
            if (api is ApiResult.Success) {
                // Remember the binder from a real add so the next session defaults here.
                c.settings.setLastBinder(encodeTarget(s.target))
            }
        }
    }
}
