package net.torretia.mtgportal.feature.dashboard

import java.time.LocalDate

import net.torretia.mtgportal.core.model.Condition
import net.torretia.mtgportal.core.network.dto.KeyQty
import net.torretia.mtgportal.core.network.dto.MonthValue
import net.torretia.mtgportal.core.network.dto.RarityRowDto
import net.torretia.mtgportal.core.network.dto.ValuePointDto

val COLOR_ORDER = listOf("W", "U", "B", "R", "G", "multi", "colorless")

val CMC_ORDER = listOf("0", "1", "2", "3", "4", "5", "6", "7+")

val VALUE_BUCKETS =
    listOf("< 0,10 €", "0,10–0,50 €", "0,50–1 €", "1–5 €", "5–20 €", "20–100 €", "> 100 €")

/** Cumulative sums for the holdings trend. */
fun cumulative(months: List<MonthValue>): List<Double> {
    var acc = 0.0
    // Running total: monthly values 5, 3, 2 give 5, 8, 10.
    return months.map { acc += it.value; acc }
}

/**
 * Merges the condition breakdown by [Condition.label], summing quantities that share a label,
 * sorted by quantity descending.
 */
fun groupConditions(rows: List<KeyQty>): List<Pair<String, Int>> {
    val merged = LinkedHashMap<String, Int>()
    for (r in rows) {
        val label = Condition.label(r.key)
        // Several keys can share one label, so their quantities add instead of overwriting.
        merged[label] = (merged[label] ?: 0) + r.qty
    }
    // The sort is stable, so equal quantities keep first-seen order.
    return merged.map { it.key to it.value }.sortedByDescending { it.second }
}

/** Preserves [order] while dropping zero-quantity rows. */
fun ordered(rows: List<KeyQty>, order: List<String>): List<KeyQty> {
    val byKey = rows.associateBy { it.key }
    // Keys missing from order are dropped, and a repeated key keeps only its last row.
    return order.mapNotNull { key -> byKey[key]?.takeIf { it.qty > 0 } }
}

/** Filters a value series to the last [days] days (0 or less = all points). */
fun historyRange(points: List<ValuePointDto>, days: Int, today: LocalDate = LocalDate.now()): List<ValuePointDto> {
    if (days <= 0) return points
    val cut = today.minusDays(days.toLong()).toString()
    // A plain string compare works only while point dates use ISO yyyy-MM-dd like
    // LocalDate.toString; the cutoff day itself is kept.
    return points.filter { it.date >= cut }
}

/**
 * Adds per-rarity average value + portfolio share to the value breakdown, ordered canonically
 * (common→special) with any unknown keys appended.
 */
fun rarityTable(rows: List<RarityRowDto>): List<RarityTableRow> {
    val canonical = listOf("common", "uncommon", "rare", "mythic", "special")
    val total = rows.sumOf { it.market }
    // Empty keys show as "—". A duplicate key keeps only its last row, though total still counts
    // every row.
    val byKey = rows.associateBy { it.key.ifEmpty { "—" } }
    val ordered = canonical.filter { byKey.containsKey(it) } + byKey.keys.filter { it !in canonical }
    return ordered.map { k ->
        val r = byKey.getValue(k)
        // Zero quantity or zero total gives 0 instead of NaN. Market 25 out of 100 gives a share
        // of 25.0.
        RarityTableRow(
            key = k,
            entries = r.entries,
            qty = r.qty,
            market = r.market,
            avg = if (r.qty > 0) r.market / r.qty else 0.0,
            share = if (total > 0.0) r.market / total * 100.0 else 0.0,
        )
    }
}
