package net.torretia.mtgportal.feature.editions

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.di.AppContainer

// Loads the user's binders for the editor; a failed call leaves the current list unchanged.
private fun setCardEditorLoadBinders(
    scope: CoroutineScope,
    c: AppContainer,
    binders: MutableState<List<BinderDto>>,
): Job = scope.launch {
    (safeCall { c.authRepository.api.listBinders() } as? ApiResult.Success)?.let {
        binders.value = it.data
    }
}

// Runs one write at a time and shows its outcome in the notice.
private fun setCardEditorWrite(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    notice: MutableState<String?>,
    block: suspend () -> ApiResult<*>,
    ok: () -> String?,
) {
    // A second call while a write is still running is dropped, not queued; the flag is set before
    // launching so a repeat tap in the same frame is also rejected.
    if (busy.value) return
    busy.value = true
    scope.launch {
        // A null from ok() clears the notice; a network error without a message shows the
        // exception's class name instead.
        notice.value = when (val r = block()) {
            is ApiResult.Success -> ok()
            is ApiResult.HttpError -> r.message
            is ApiResult.NetworkError -> r.cause.message ?: r.cause.javaClass.simpleName
        }
        busy.value = false
    }
}

@Composable
private fun Fact(label: String, value: String) {
    Row(
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed label width lines up values across stacked rows.
        Text(label, color = PortalColors.textDim, modifier = Modifier.width(150.dp))
        Text(value, fontWeight = FontWeight.Medium)
    }
}
