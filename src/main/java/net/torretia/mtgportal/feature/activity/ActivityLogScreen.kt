package net.torretia.mtgportal.feature.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.ActivityDto
import net.torretia.mtgportal.core.ui.components.ErrorRetry
import net.torretia.mtgportal.core.ui.containerViewModel
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.feature.activity.ComposableSingletons.ActivityScreenKt as Labels

/** The server's activity log: refresh, clear after a confirmation. */
@Composable
fun ActivityScreen() {
    val vm = containerViewModel { ActivityViewModel(it) }
    val state by vm.state.collectAsStateWithLifecycle()
    var confirmClear by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { vm.load() }, content = Labels.refreshLambda)
            OutlinedButton(
                onClick = { confirmClear = true },
                enabled = (state as? ApiResult.Success)?.data?.isNotEmpty() == true,
                content = Labels.clearLambda,
            )
        }
        when (val s = state) {
            null -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            is ApiResult.Success -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (s.data.isEmpty()) item(content = Labels.emptyLambda)
                items(s.data) { entry ->
                    ActivityEntry(entry)
                    HorizontalDivider(Modifier.padding(top = 8.dp))
                }
            }
            is ApiResult.HttpError ->
                if (s.code == 403) Text(stringResource(R.string.act_login_needed), color = PortalColors.textDim)
                else ErrorRetry(s) { vm.load() }
            is ApiResult.NetworkError -> ErrorRetry(s) { vm.load() }
        }
    }

    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            confirmButton = { TextButton(onClick = { confirmClear = false; vm.clear() }, content = Labels.okLambda) },
            dismissButton = { TextButton(onClick = { confirmClear = false }, content = Labels.cancelLambda) },
            text = Labels.clearConfirmLambda,
        )
    }
}

@Composable
private fun ActivityEntry(entry: ActivityDto) {
    val source = when (entry.source) {
        "log" -> stringResource(R.string.act_src_log)
        "reset" -> stringResource(R.string.act_src_reset)
        "restore" -> stringResource(R.string.act_src_restore)
        else -> entry.source
    }
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            listOf(entry.ts.replace('T', ' ').take(16), source).filter { it.isNotEmpty() }.joinToString(" · "),
            color = PortalColors.textDim, fontSize = 12.sp,
        )
        Text(entry.message, color = if (entry.level == "error") PortalColors.red else PortalColors.text)
    }
}
