/*
 * Builds the collection dashboard screen in Compose. DashboardScreen gets a DashboardViewModel
 * made from the app container and collects its state. It then shows a spinner, an error with
 * retry, or the content, depending on the dashboard result. DashboardContent turns a successful
 * DashboardDto into one LazyColumn holding a stat grid, chart cards and two tables; the history
 * and movers cards read the view-model state instead of the DTO. A movers window picked in
 * MoversCard goes back to the view model through onMoversDays, while the history range lives only
 * inside HistoryCard. colorOf and colorName share the color keys, except that colorOf also maps
 * "C".
 */
package net.torretia.mtgportal.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import java.util.Locale
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.model.Language
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.DashboardDto
import net.torretia.mtgportal.core.network.dto.MoverDto
import net.torretia.mtgportal.core.network.dto.MoversDto
import net.torretia.mtgportal.core.network.dto.ValuePointDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.CHART_COLORS
import net.torretia.mtgportal.core.ui.components.ChartCard
import net.torretia.mtgportal.core.ui.components.ChartItem
import net.torretia.mtgportal.core.ui.components.Doughnut
import net.torretia.mtgportal.core.ui.components.ErrorRetry
import net.torretia.mtgportal.core.ui.components.LineChart
import net.torretia.mtgportal.core.ui.components.LineSeries
import net.torretia.mtgportal.core.ui.components.RankedBars
import net.torretia.mtgportal.core.ui.components.StatGrid
import net.torretia.mtgportal.core.ui.components.rarityColor
import net.torretia.mtgportal.core.ui.components.rarityLabel
import net.torretia.mtgportal.core.ui.theme.PortalColors

// Status colors used literally across the dashboard.
internal val GREEN = Color(0xFF4DBB6A)
/**
 * VIOLET is also the fallback in colorOf for any key it does not list.
 */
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
    // The container is captured by the initializer, and the factory only runs when no
    // DashboardViewModel exists yet for the current owner. The same instance therefore survives
    // recomposition and configuration changes.
    val container = appContainer()
    val vm: DashboardViewModel = viewModel(
        factory = viewModelFactory { initializer { DashboardViewModel(container) } },
    )
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // emitted in the background is picked up on return.
    val s by vm.state.collectAsStateWithLifecycle()
    // A null dashboard means no result has arrived yet, so it shows the spinner. Both error
    // variants offer vm::load as the retry action.
    when (val d = s.dashboard) {
        null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        is ApiResult.HttpError -> ErrorRetry(d, onRetry = vm::load)
        is ApiResult.NetworkError -> ErrorRetry(d, onRetry = vm::load)
        is ApiResult.Success -> DashboardContent(
            dto = d.data, state = s, onMoversDays = vm::setMoversDays,
        )
    }
}

/** Formats a card count with thousands separators. */
internal fun cards(v: Double): String = Format.count(v.toInt())

// Lays out the statistics block and the chart cards in one scrolling column.
@Composable
private fun DashboardContent(dto: DashboardDto, state: DashboardState, onMoversDays: (Int) -> Unit) {
    val stats = dto.stats
    // This is resolved once here and reused by both the rarity doughnut and the value-by-rarity
    // bars, for keys whose rarityLabel is empty.
    val unknown = stringResource(R.string.db_unknown)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // --- statistics ---
        item {
            // The gain may be negative. For example, market 120.0 and purchase 100.0 give 20.0,
            // shown as "+" plus Format.eur(20.0). A negative gain gets no prefix here, so its sign
            // is whatever Format.eur writes.
            val gain = stats.marketValue - stats.purchaseValue
            // Both the average and the foil share divide by totalQty only when it is positive, and
            // otherwise show 0.0 rather than NaN. For example, foilQty 25 and totalQty 200 give
            // 12.5, which Locale.GERMANY prints as "12,5 %". An empty top-card name shows as "–".
            StatGrid(
                listOf(
                    Format.count(stats.entries) to stringResource(R.string.db_entries),
                    Format.count(stats.distinct) to stringResource(R.string.db_distinct),
                    Format.count(stats.totalQty) to stringResource(R.string.db_total),
                    stats.setCount.toString() to stringResource(R.string.db_editions),
                    stats.binderCount.toString() to stringResource(R.string.db_folders),
                    Format.eur(stats.purchaseValue) to stringResource(R.string.db_purchase),
                    Format.eur(stats.marketValue) to stringResource(R.string.db_market),
                    ((if (gain >= 0.0) "+" else "") + Format.eur(gain)) to stringResource(R.string.db_gain),
                    Format.eur(if (stats.totalQty > 0) stats.purchaseValue / stats.totalQty else 0.0) to
                        stringResource(R.string.db_avg),
                    String.format(
                        Locale.GERMANY,
                        "%.1f %%",
                        if (stats.totalQty > 0) stats.foilQty * 100.0 / stats.totalQty else 0.0,
                    ) to stringResource(R.string.db_foil_share),
                    Format.eur(stats.topCardPrice) to
                        stringResource(R.string.db_top_card, stats.topCardName.ifEmpty { "–" }),
                ),
            )
        }
        // --- value history ---
        item { HistoryCard(state.history) }
        // --- movers ---
        item {
            // The selected window comes from the state, and chip taps go to onMoversDays, which
            // reaches the view model's setMoversDays.
            MoversCard(state.movers, state.moversDays, onMoversDays)
        }
        // --- rarity ---
        item {
            ChartCard(stringResource(R.string.db_rarity)) {
                Doughnut(
                    dto.rarity.map {
                        ChartItem(
                            rarityLabel(it.key).ifEmpty { unknown },
                            it.qty.toDouble(),
                            rarityColor(it.key),
                        )
                    },
                    ::cards,
                )
            }
        }
        // --- color ---
        item {
            ChartCard(stringResource(R.string.db_colors)) {
                // If the same key appears twice, associateBy keeps the last entry.
                val byKey = dto.color.associateBy { it.key }
                // COLOR_ORDER fixes the bar order. Keys not in it are dropped, as are entries with
                // qty 0. For example, W with 0 and U with 5 yields a single U bar.
                RankedBars(
                    COLOR_ORDER.mapNotNull { key ->
                        byKey[key]?.takeIf { it.qty > 0 }?.let {
                            ChartItem(colorName(key), it.qty.toDouble(), colorOf(key))
                        }
                    },
                    ::cards,
                )
            }
        }
        // --- top sets ---
        item {
            ChartCard(stringResource(R.string.db_top_sets)) {
                // Sets are shown in the order received, all in GOLD.
                RankedBars(
                    dto.sets.map { ChartItem(it.key, it.qty.toDouble(), GOLD) },
                    ::cards,
                )
            }
        }
        // --- sets by value ---
        item {
            ChartCard(stringResource(R.string.db_top_set_value)) {
                RankedBars(
                    dto.setValue.map {
                        // A set with an empty name is labeled by its code.
                        ChartItem(it.name.ifEmpty { it.code }, it.value, GREEN)
                    },
                    Format::eur,
                )
            }
        }
        // --- foil ---
        item {
            ChartCard(stringResource(R.string.db_foil)) {
                Doughnut(
                    dto.foil.mapIndexed { i, f ->
                        ChartItem(
                            f.key,
                            f.qty.toDouble(),
                            listOf(Color(0xFF9A9CAE), GOLD, VIOLET)
                                .getOrElse(i) { CHART_COLORS[i % CHART_COLORS.size] },
                        )
                    },
                    ::cards,
                )
            }
        }
        // --- purchase value by month (cumulative) ---
        item {
            ChartCard(stringResource(R.string.db_purchase_month)) {
                // There is one x label per purchaseByMonth entry, and the single series takes its
                // values from cumulative over the same list.
                LineChart(
                    dto.purchaseByMonth.map { it.month },
                    listOf(
                        LineSeries(
                            stringResource(R.string.db_purchase),
                            cumulative(dto.purchaseByMonth),
                            VIOLET,
                        ),
                    ),
                    Format::eur,
                )
            }
        }
        // --- top purchase / top market ---
        item {
            ChartCard(stringResource(R.string.db_top_purchase)) {
                RankedBars(
                    dto.topPurchase.map { ChartItem(it.name, it.value, RED) },
                    Format::eur,
                    150,
                )
            }
        }
        item {
            ChartCard(stringResource(R.string.db_top_market)) {
                RankedBars(
                    dto.topMarket.map { ChartItem(it.name, it.value, GREEN) },
                    Format::eur,
                    150,
                )
            }
        }
        // --- type, language, condition ---
        item {
            ChartCard(stringResource(R.string.db_types)) {
                // Only this chart sorts locally, by descending qty. sortedByDescending is stable,
                // so ties keep the order received.
                RankedBars(
                    dto.types
                        .sortedByDescending { it.qty }
                        .map { ChartItem(it.key, it.qty.toDouble(), VIOLET) },
                    ::cards,
                )
            }
        }
        item {
            ChartCard(stringResource(R.string.db_languages)) {
                // Each label is Language.flag of the key followed by the key itself. Colors cycle
                // through CHART_COLORS by position.
                Doughnut(
                    dto.language.mapIndexed { i, l ->
                        ChartItem(
                            "${Language.flag(l.key)} ${l.key}",
                            l.qty.toDouble(),
                            CHART_COLORS[i % CHART_COLORS.size],
                        )
                    },
                    ::cards,
                )
            }
        }
        item {
            ChartCard(stringResource(R.string.db_condition)) {
                // groupConditions returns pairs, which are destructured here into a label and a
                // count.
                RankedBars(
                    groupConditions(dto.condition).map { (label, count) ->
                        ChartItem(label, count.toDouble(), GOLD)
                    },
                    ::cards,
                )
            }
        }
        // --- cmc ---
        item {
            ChartCard(stringResource(R.string.db_cmc)) {
                RankedBars(
                    ordered(dto.cmc, CMC_ORDER).map {
                        ChartItem(it.key, it.qty.toDouble(), BLUE)
                    },
                    ::cards,
                    40,
                )
            }
        }
        // --- value distribution ---
        item {
            ChartCard(stringResource(R.string.db_value_dist)) {
                RankedBars(
                    dto.valueDist.mapIndexed { i, v ->
                        ChartItem(VALUE_BUCKETS.getOrElse(i) { "?" }, v.toDouble(), VIOLET)
                    },
                    ::cards,
                    96,
                )
            }
        }
        // --- value by color / rarity ---
        item {
            ChartCard(stringResource(R.string.db_value_color)) {
                val byKey = dto.valueByColor.associateBy { it.key }
                RankedBars(
                    COLOR_ORDER.mapNotNull { key ->
                        byKey[key]?.let { ChartItem(colorName(key), it.value, colorOf(key)) }
                    },
                    Format::eur,
                )
            }
        }
        item {
            ChartCard(stringResource(R.string.db_value_rarity)) {
                RankedBars(
                    dto.valueByRarity.map {
                        ChartItem(rarityLabel(it.key).ifEmpty { unknown }, it.value, rarityColor(it.key))
                    },
                    Format::eur,
                )
            }
        }
        // --- added per month ---
        item {
            ChartCard(stringResource(R.string.db_added_month)) {
                RankedBars(
                    dto.addedPerMonth.reversed().map {
                        ChartItem(it.month, it.qty.toDouble(), GREEN)
                    },
                    ::cards,
                    64,
                )
            }
        }
        // --- table: rarity ---
        item { RarityTableCard(dto) }
        // --- table: sets ---
        item { SetTableCard(dto) }
    }
}


/**
 * It is composable because it reads string resources. Any key it does not list, including "C", is
 * returned unchanged as the label.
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

/** Price history, with an adjustable range (30 d / 90 d / 1 year / all). */
@Composable
private fun HistoryCard(history: List<ValuePointDto>) {
    // rememberSaveable keeps the chosen range across recreation. The range never reaches the view
    // model; filtering happens locally through historyRange.
    var range by rememberSaveable { mutableIntStateOf(0) }   // number of days, 0 = all
    ChartCard(title = stringResource(R.string.db_history)) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Each chip pairs a day count with its label. A chip is selected when range equals
            // that count, so exactly one is highlighted.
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
        // The filtered points are computed first, but the empty check below uses the full history.
        // So "no history" wins over "one point". A history of five points with only one inside the
        // 30-day range shows db_one_point.
        val points = historyRange(history, range)
        when {
            // Snapshots have not started yet.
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
                // The market and purchase series share these date labels, and both have one value
                // per point.
                val t = points.map { it.date }
                LineChart(
                    xLabels = t,
                    series = listOf(
                        LineSeries(stringResource(R.string.db_legend_market), points.map { it.marketEur }, GREEN),
                        LineSeries(stringResource(R.string.db_legend_purchase), points.map { it.purchaseEur }, VIOLET),
                    ),
                    format = Format::eur,
                )
            }
        }
    }
}

// ---- Top Movers ----------------------------------------------------------------

@Composable
private fun MoversCard(movers: MoversDto?, days: Int, onDays: (Int) -> Unit) {
    ChartCard(title = stringResource(R.string.db_movers)) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // These are the four mover windows in days. The chip factory gets the whole list, the
            // current days and the callback.
            val windows = listOf(7, 30, 90, 365)
            val chip = MoversDayItem(windows, days, onDays)
            // Each LazyRow item calls the chip with its item scope and index into windows.
            items(windows.size) { i -> chip(this, i) }
        }
        Text(stringResource(R.string.db_gainers), color = GREEN, fontWeight = FontWeight.Medium)
        // While movers is null, both lists are empty, so each section shows the no-movement text.
        MoverRows(movers?.gainers ?: emptyList())
        Text(stringResource(R.string.db_losers), color = RED, fontWeight = FontWeight.Medium)
        MoverRows(movers?.losers ?: emptyList())
    }
}

// Lays out the list of price movers, or an empty-state message.
@Composable
private fun MoverRows(rows: List<MoverDto>) {
    // An empty list shows the dimmed message and returns before the Column is built.
    if (rows.isEmpty()) {
        Text(stringResource(R.string.db_no_movement), color = PortalColors.textDim, fontSize = 12.sp)
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        for (r in rows) {
            // A zero delta counts as a gain and is shown in GREEN.
            val c = if (r.delta >= 0) GREEN else RED
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // The quantity suffix only appears for more than one copy, e.g. "Name ×3".
                    // Long names are cut to one line with an ellipsis.
                    Text(r.name + if (r.quantity > 1) " ×${r.quantity}" else "", fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text(
                        "${Format.eur(r.priceThen)} → ${Format.eur(r.priceNow)}",
                        color = PortalColors.textDim, fontSize = 11.sp
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The "+" depends on delta, but the number printed is pct, with no decimals
                    // and the German locale. For example, delta positive and pct 12.4 gives "+12
                    // %".
                    Text("${if (r.delta >= 0) "+" else ""}%.0f %%".format(Locale.GERMANY, r.pct), color = c, fontSize = 12.sp)
                    // The value impact gets its own sign check, separate from delta.
                    Text("${if (r.valueImpact >= 0) "+" else ""}${Format.eur(r.valueImpact)}", color = c, fontSize = 12.sp)
                }
            }
        }
    }
}

// First column takes the remaining width, all further columns are fixed at 66dp.
@Composable
private fun TableHeader(labels: List<String>) {
    // The data rows in both tables use the same weight(1f) plus 66dp widths, which keeps cells
    // lined up under these headers.
    Row {
        labels.forEachIndexed { i, s ->
            Text(s, modifier = if (i == 0) Modifier.weight(1f) else Modifier.width(66.dp), fontSize = 11.sp, color = PortalColors.textDim)
        }
    }
}

@Composable
private fun RarityTableCard(data: DashboardDto) {
    ChartCard(stringResource(R.string.db_rarity_table)) {
        // There are four labels for the four cells of each row: a label column, then copies,
        // market and share.
        TableHeader(listOf(stringResource(R.string.db_rarity), stringResource(R.string.db_col_copies), stringResource(R.string.db_market), stringResource(R.string.db_col_share)))
        // Rows come from rarityTable applied to the DTO's rarityTable and are drawn in the order
        // it returns.
        rarityTable(data.rarityTable).forEach { row ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    // Only the first character is uppercased, using Locale.ROOT, so the result
                    // does not depend on the device locale.
                    Text(
                        rarityLabel(row.key).replaceFirstChar { c -> c.uppercase(Locale.ROOT) },
                        color = rarityColor(row.key), fontSize = 13.sp,
                    )
                    // The subline shows the entry count and the average price, formatted as euros.
                    Text("${row.entries} · Ø ${Format.eur(row.avg)}", fontSize = 11.sp, color = PortalColors.textDim)
                }
                Text(Format.count(row.qty), modifier = Modifier.width(66.dp), fontSize = 12.sp)
                Text(Format.eur(row.market), modifier = Modifier.width(66.dp), fontSize = 12.sp)
                // The share is printed with one decimal and a German decimal comma, so 33.333
                // becomes "33,3 %".
                Text(String.format(Locale.GERMANY, "%.1f %%", row.share), modifier = Modifier.width(66.dp), fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun SetTableCard(dto: DashboardDto) {
    ChartCard(stringResource(R.string.db_set_table)) {
        TableHeader(listOf(stringResource(R.string.db_editions), stringResource(R.string.db_col_copies), stringResource(R.string.db_market), stringResource(R.string.db_col_avg)))
        // Set rows keep the order of dto.setTable. Unlike RarityTableCard, no reordering is
        // applied here.
        dto.setTable.forEach { s ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // The code stands in for an empty name. The second line shows the code again,
                    // next to the entry count.
                    Text(s.name.ifEmpty { s.code }, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text("${s.code} \u00b7 ${s.entries}", color = PortalColors.textDim, fontSize = 11.sp)
                }
                Text(Format.count(s.qty), Modifier.width(66.dp), fontSize = 12.sp)
                Text(Format.eur(s.market), Modifier.width(66.dp), fontSize = 12.sp)
                // Average market value per copy
                Text(Format.eur(if (s.qty > 0) s.market / s.qty else 0.0), Modifier.width(66.dp), fontSize = 12.sp)
            }
        }
    }
}
