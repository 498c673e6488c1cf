package net.torretia.mtgportal.feature.dashboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.ErrorRetry

// Status colors used literally across the dashboard.
internal val GREEN = Color(0xFF4DBB6A)
internal val VIOLET = Color(0xFF7B5CFF)
internal val BLUE = Color(0xFF4FA8E0)
internal val GOLD = Color(0xFFC9A24D)
internal val RED = Color(0xFFE05656)

/** Per-color line/callout color for a color key. */
private fun colorOf(key: String): Color = when (key) {
    "W" -> Color(0xFFF0E6C8)
    "U" -> Color(0xFF4FA8E0)
    "B" -> Color(0xFF8A8A94)
    "R" -> Color(0xFFE05656)
    "G" -> GREEN
    "C" -> GOLD
    "multi" -> Color(0xFFB57BFF)
    "colorless" -> GOLD
    else -> VIOLET
}

/** The Dashboard route. */
@Composable
fun DashboardScreen() {
    val container = appContainer()
    // The factory runs only when no DashboardViewModel exists yet for this owner, so
    // recompositions reuse the same instance and its loaded state.
    val vm: DashboardViewModel = viewModel(
        factory = viewModelFactory { initializer { DashboardViewModel(container) } },
    )
    // Collection pauses while the lifecycle is below STARTED, so state is not collected in the
    // background.
    val s by vm.state.collectAsStateWithLifecycle()
    // A null dashboard means no result has arrived yet; both error kinds retry through vm::load.
    when (val d = s.dashboard) {
        null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        is ApiResult.HttpError -> ErrorRetry(d, onRetry = vm::load)
        is ApiResult.NetworkError -> ErrorRetry(d, onRetry = vm::load)
        is ApiResult.Success -> DashboardContent(
            data = d.data, state = s, onMoversDaysChange = vm::setMoversDays,
        )
    }
}

/** Formats a card count with thousands separators. */
internal fun cards(v: Double): String = Format.count(v.toInt())
