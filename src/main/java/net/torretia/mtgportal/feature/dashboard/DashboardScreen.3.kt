package net.torretia.mtgportal.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.network.dto.MoversDto
import net.torretia.mtgportal.core.network.dto.ValuePointDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.components.ChartCard
import net.torretia.mtgportal.core.ui.components.LineChart
import net.torretia.mtgportal.core.ui.components.LineSeries
import net.torretia.mtgportal.core.ui.theme.PortalColors

/**
 * Codes other than the listed ones are shown unchanged.
 */
@Composable
private fun colorName(c: String): String = when (c) {
    "W" -> stringResource(R.string.color_w)
    "U" -> stringResource(R.string.color_u)
    "B" -> stringResource(R.string.color_b)
    "R" -> stringResource(R.string.color_r)
    "G" -> stringResource(R.string.color_g)
    "multi" -> stringResource(R.string.color_multi)
    "colorless" -> stringResource(R.string.color_c)
    else -> c
}

// ---- Price history -------------------------------------------------------------

/** Historique du prix — portée réglable (30 j / 90 j / 1 an / tout). */
@Composable
private fun HistoryCard(history: List<ValuePointDto>) {
    // A day count of 0 means the whole history, which is the default. rememberSaveable keeps the
    // choice across recreation.
    var range by rememberSaveable { mutableIntStateOf(0) }   // nombre de jours, 0 = tout
    ChartCard(title = stringResource(R.string.db_history)) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            items(
                listOf(
                    30 to R.string.db_range_30,
                    90 to R.string.db_range_90,
                    365 to R.string.db_range_365,
                    0 to R.string.db_range_all,
                )
            ) { (d, label) ->
                FilterChip(
                    selected = range == d,
                    onClick = { range = d },
                    label = { Text(stringResource(label)) },
                )
            }
        }
        // The empty-history check comes before the size check, so "no snapshots yet" is shown
        // instead of "one point" even when a filter also leaves fewer than two points.
        val points = historyRange(history, range)
        when {
            // Snapshots pas encore commencés.
            history.isEmpty() -> Text(
                stringResource(R.string.db_no_history),
                color = PortalColors.textDim,
                fontSize = 13.sp,
            )
            // Courbe = ≥2 points.
            points.size < 2 -> Text(
                stringResource(R.string.db_one_point),
                color = PortalColors.textDim,
                fontSize = 13.sp,
            )
            else -> {
                // Both series map the same points, so they always match the x axis in length.
                val t = points.map { it.date }
                LineChart(
                    x = t,
                    series = listOf(
                        LineSeries(stringResource(R.string.db_legend_market), points.map { it.marketEur }, GREEN),
                        LineSeries(stringResource(R.string.db_legend_purchase), points.map { it.purchaseEur }, VIOLET),
                    ),
                    yLabel = Format::eur,
                )
            }
        }
    }
}

// ---- Top Movers ----------------------------------------------------------------

@Composable
private fun MoversCard(movers: MoversDto?, days: Int, onDays: (Int) -> Unit) {
    ChartCard(title = stringResource(R.string.db_movers)) {
        // The selected day count is owned by the caller; if days is not 7, 30, 90 or 365, no chip
        // shows as selected.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            items(listOf(7, 30, 90, 365)) { d ->
                FilterChip(
                    selected = days == d,
                    onClick = { onDays(d) },
                    label = { Text(stringResource(R.string.db_plus_days, d)) },
                )
            }
        }
        Text(stringResource(R.string.db_gainers), color = GREEN, fontWeight = FontWeight.Medium)
        // A null movers value still draws both headings, each over an empty list.
        MoverRows(movers?.gainers ?: emptyList())
        Text(stringResource(R.string.db_losers), color = RED, fontWeight = FontWeight.Medium)
        MoverRows(movers?.losers ?: emptyList())
    }
}

/**
 * The 0xFF alpha byte makes these colours fully opaque.
 */
private val GREEN = Color(0xFF4DBB6A)
private val VIOLET = Color(0xFF7B5CFF)
private val RED = Color(0xFFE05656)
