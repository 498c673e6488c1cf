/*
 * Loads the reserved list from the API into an observable state flow, where null means a load is
 * in flight and otherwise the wrapped result is held.
 */
package net.torretia.mtgportal.feature.reserved

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.core.network.dto.ReservedDto
import net.torretia.mtgportal.di.AppContainer

public class ReservedViewModel(
  private val c: AppContainer,
) : ViewModel() {
  private val _state: MutableStateFlow<ApiResult<ReservedDto>?> = MutableStateFlow(null)

  public val state: StateFlow<ApiResult<ReservedDto>?> = _state.asStateFlow()

  init {
    load()
  }

  public fun load(): Job = viewModelScope.launch {
    // Resetting to null first lets observers show loading again on every reload, not just the
    // first.
    _state.value = null
    _state.value = safeCall { c.api.reserved() }
  }
}
