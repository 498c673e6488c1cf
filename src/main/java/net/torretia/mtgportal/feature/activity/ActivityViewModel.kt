/*
 * Holds the account's activity list as a StateFlow the UI observes, fetching it when the view
 * model is created and on each load call. The state is null while a request runs, then holds the
 * ApiResult from safeCall. Clear asks the server to empty the activity and then reloads the list.
 */
package net.torretia.mtgportal.feature.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.ActivityDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.core.network.safeStatus
import net.torretia.mtgportal.di.AppContainer

/**
 * The account's activity, read again from the server on each load;
 * a 403 is reported to [net.torretia.mtgportal.core.data.AuthRepository.onForbidden].
 */
class ActivityViewModel(private val c: AppContainer) : ViewModel() {

    /**
     * Null means loading; a non-null value is the outcome of the latest finished request.
     */
    private val _state = MutableStateFlow<ApiResult<List<ActivityDto>>?>(null)
    val state: StateFlow<ApiResult<List<ActivityDto>>?> = _state.asStateFlow()

    init { load() }

    fun load(): Job = viewModelScope.launch {
        // Resetting to null first makes a reload show loading instead of the previous result.
        _state.value = null
        val r = safeCall { c.api.activity() }
        // The 403 result is still stored after the auth repository is notified.
        if (r is ApiResult.HttpError && r.code == 403) c.auth.onForbidden()
        _state.value = r
    }

    /**
     * The clear outcome is ignored, and load launches a separate coroutine, so the returned Job
     * can finish before the reload does.
     */
    fun clear(): Job = viewModelScope.launch {
        safeStatus { c.api.clearActivity() }
        load()
    }
}
