package net.torretia.mtgportal.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.Locale
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.model.Language
import net.torretia.mtgportal.core.network.dto.DashboardDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.components.CHART_COLORS
import net.torretia.mtgportal.core.ui.components.ChartCard
import net.torretia.mtgportal.core.ui.components.ChartItem
import net.torretia.mtgportal.core.ui.components.Doughnut
import net.torretia.mtgportal.core.ui.components.LineChart
import net.torretia.mtgportal.core.ui.components.LineSeries
import net.torretia.mtgportal.core.ui.components.RankedBars
import net.torretia.mtgportal.core.ui.components.StatGrid
import net.torretia.mtgportal.core.ui.components.rarityColor
import net.torretia.mtgportal.core.ui.components.rarityLabel

// Lays out the statistics block and the chart cards in one scrolling column.
@Composable
private fun DashboardContent(dto: DashboardDto, state: DashboardState, onMoversDays: (Int) -> Unit) {
    val stats = dto.stats
    // This is resolved once and reused as the fallback label wherever rarityLabel yields an empty
    // string, in both rarity charts.
    val unknown = stringResource(R.string.db_unknown)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // --- statistics ---
        item {
            // The "+" is prepended only for zero or positive gains, so a break-even collection
            // shows "+" too. Negative values get no prefix here.
            val gain = stats.marketValue - stats.purchaseValue
            // Both per-quantity figures fall back to 0.0 when totalQty is 0, which avoids dividing
            // by zero on an empty collection. The foil share is formatted with the German locale,
            // so a decimal comma is used: 3 foils of 8 cards gives "37,5 %". An empty top card
            // name is shown as a dash.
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
            // The selected day range comes from state, and changes go back through onMoversDays
            // rather than being held here.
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
                    ::qtyLabel,
                )
            }
        }
        // --- color ---
        item {
            ChartCard(stringResource(R.string.db_colors)) {
                // Bars follow COLOR_ORDER, not the order of dto.color. Keys missing from
                // COLOR_ORDER are dropped, and so are colors with a zero quantity. If a key
                // repeats, associateBy keeps the last entry.
                val byKey = dto.color.associateBy { it.key }
                RankedBars(
                    COLOR_ORDER.mapNotNull { key ->
                        byKey[key]?.takeIf { it.qty > 0 }?.let {
                            ChartItem(colorName(key), it.qty.toDouble(), colorOf(key))
                        }
                    },
                    ::qtyLabel,
                )
            }
        }
        // --- top sets ---
        item {
            ChartCard(stringResource(R.string.db_top_sets)) {
                RankedBars(
                    dto.sets.map { ChartItem(it.key, it.qty.toDouble(), GOLD) },
                    ::qtyLabel,
                )
            }
        }
        // --- sets by value ---
        item {
            ChartCard(stringResource(R.string.db_top_set_value)) {
                RankedBars(
                    dto.setValue.map {
                        // Sets without a name are labelled by their code.
                        ChartItem(it.name.ifEmpty { it.code }, it.value, GREEN)
                    },
                    Format::eur,
                )
            }
        }
        // --- foil ---
        item {
            ChartCard(stringResource(R.string.db_foil)) {
                // The first three slices get fixed colors. Any further slice takes CHART_COLORS by
                // index, wrapping with the modulo.
                Doughnut(
                    dto.foil.mapIndexed { i, f ->
                        ChartItem(
                            f.key,
                            f.qty.toDouble(),
                            listOf(Color(0xFF9A9CAE), GOLD, VIOLET)
                                .getOrElse(i) { CHART_COLORS[i % CHART_COLORS.size] },
                        )
                    },
                    ::qtyLabel,
                )
            }
        }
        // --- purchase value by month (cumulative) ---
        item {
            ChartCard(stringResource(R.string.db_purchase_month)) {
                // The labels and the series are both built from purchaseByMonth, so each point
                // lines up with its month.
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
                RankedBars(
                    dto.types
                        .sortedByDescending { it.qty }
                        .map { ChartItem(it.key, it.qty.toDouble(), VIOLET) },
                    ::qtyLabel,
                )
            }
        }
        item {
            ChartCard(stringResource(R.string.db_languages)) {
                // Slice colors cycle through CHART_COLORS, so the colors repeat once there are
                // more languages than palette entries.
                Doughnut(
                    dto.language.mapIndexed { i, l ->
                        ChartItem(
                            "${Language.flag(l.key)} ${l.key}",
                            l.qty.toDouble(),
                            CHART_COLORS[i % CHART_COLORS.size],
                        )
                    },
                    ::qtyLabel,
                )
            }
        }
        item {
            ChartCard(stringResource(R.string.db_condition)) {
                RankedBars(
                    groupConditions(dto.condition).map { (label, count) ->
                        ChartItem(label, count.toDouble(), GOLD)
                    },
                    ::qtyLabel,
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
                    ::qtyLabel,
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
                    ::qtyLabel,
                    96,
                )
            }
        }
        // --- value by color / rarity ---
        item {
            ChartCard(stringResource(R.string.db_value_color)) {
                // Unlike the quantity chart above, zero values are kept here. Only keys in
                // COLOR_ORDER appear, in that order.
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
                        // This uses the same labels and colors as the rarity doughnut, with the
                        // same fallback for empty labels.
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
                    ::qtyLabel,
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

private val GREEN = Color(0xFF4DBB6A)
private val VIOLET = Color(0xFF7B5CFF)
private val BLUE = Color(0xFF4FA8E0)
private val GOLD = Color(0xFFC9A24D)
private val RED = Color(0xFFE05656)
