// Stand-in for the portal server (see PortalStub.kt): wishlist writes and export, the dashboard, the
// collection's value history and the price movers, all computed from the store's rows and prices.
package stub.portal

import kotlinx.serialization.builtins.ListSerializer
import net.torretia.mtgportal.core.network.dto.DashStatsDto
import net.torretia.mtgportal.core.network.dto.DashboardDto
import net.torretia.mtgportal.core.network.dto.KeyQty
import net.torretia.mtgportal.core.network.dto.KeyValue
import net.torretia.mtgportal.core.network.dto.MonthQty
import net.torretia.mtgportal.core.network.dto.MonthValue
import net.torretia.mtgportal.core.network.dto.MoverDto
import net.torretia.mtgportal.core.network.dto.MoversDto
import net.torretia.mtgportal.core.network.dto.NamedValue
import net.torretia.mtgportal.core.network.dto.RarityRowDto
import net.torretia.mtgportal.core.network.dto.SetTableRowDto
import net.torretia.mtgportal.core.network.dto.SetValueDto
import net.torretia.mtgportal.core.network.dto.ValuePointDto
import net.torretia.mtgportal.core.network.dto.WishlistInputDto
import stub.portal.PortalStore.Companion.JSON
import stub.portal.PortalStub.Reply

private val VALUE_LIMITS = listOf(0.10, 0.50, 1.0, 5.0, 20.0, 100.0)

internal fun PortalStub.statsRoutes() {
    route("POST", "/api/wishlist") { call ->
        val input = JSON.decodeFromString(WishlistInputDto.serializer(), call.body)
        if (input.name.isBlank()) return@route error(400, "empty_name")
        val key = input.name.trim().lowercase()
        val old = store.wishlist[key]
        store.wishlist[key] = PortalStore.Wish(
            old?.name ?: input.name.trim(), input.targetEur, input.minCondition, input.note, input.priority, old?.added ?: store.today,
        )
        Reply(204)
    }
    route("DELETE", "/api/wishlist/{name}") { call ->
        store.wishlist.remove(call.params[0].lowercase()) ?: return@route error(404, "unknown_name")
        Reply(204)
    }
    route("GET", "/api/wishlist/export", open = true) {
        val text = store.wishlist.values.joinToString("\n") { w -> "1 ${w.name}" + (w.targetEur?.let { " (≤ %.2f €)".format(it) } ?: "") }
        Reply(200, text.toByteArray(), "text/plain; charset=utf-8")
    }
    route("GET", "/api/dashboard", open = true) { json(DashboardDto.serializer(), dashboard()) }
    route("GET", "/api/value-history", open = true) {
        val days = store.cards.flatMap { c -> c.history.map { it.first } }.distinct().sorted()
        json(ListSerializer(ValuePointDto.serializer()), days.map { day ->
            val held = store.rows.filter { !it.added.isAfter(day) }
            ValuePointDto(
                day.toString(),
                held.sumOf { (it.card.priceAt(day) ?: 0.0) * it.quantity },
                held.sumOf { (it.card.priceAt(it.added) ?: 0.0) * it.quantity },
                held.sumOf { it.quantity }, held.map { it.card }.distinct().size,
            )
        })
    }
    route("GET", "/api/value-movers", open = true) { call ->
        val days = call.query["days"]?.toInt() ?: 30
        val base = store.today.minusDays(days.toLong())
        val movers = store.rows.groupBy { it.card }.mapNotNull { (card, rows) ->
            val then = card.priceAt(base) ?: return@mapNotNull null
            val now = card.eur ?: return@mapNotNull null
            val qty = rows.sumOf { it.quantity }
            MoverDto(card.name, qty, then, now, now - then, if (then > 0) (now - then) / then * 100 else 0.0, (now - then) * qty)
        }.filter { it.delta != 0.0 }
        json(MoversDto.serializer(), MoversDto(
            days, base.toString(), store.today.toString(),
            movers.filter { it.delta > 0 }.sortedByDescending { it.valueImpact }.take(5),
            movers.filter { it.delta < 0 }.sortedBy { it.valueImpact }.take(5),
        ))
    }
}

private fun PortalStub.dashboard(): DashboardDto {
    val rows = store.rows
    fun qty(key: (PortalStore.Row) -> String) = rows.groupBy(key).map { (k, r) -> KeyQty(k, r.sumOf { it.quantity }) }.sortedByDescending { it.qty }
    fun value(r: PortalStore.Row) = (store.rowPrice(r) ?: 0.0) * r.quantity
    fun purchase(r: PortalStore.Row) = (r.card.priceAt(r.added) ?: 0.0) * r.quantity
    fun colorKey(c: PortalStore.Card) = when {
        c.colors.isEmpty() -> "colorless"
        c.colors.length > 1 -> "multi"
        else -> c.colors
    }
    val top = rows.maxByOrNull { store.rowPrice(it) ?: 0.0 }
    val bySet = rows.groupBy { it.card.set }
    return DashboardDto(
        stats = DashStatsDto(
            entries = rows.size, distinct = rows.map { it.card }.distinct().size, totalQty = rows.sumOf { it.quantity },
            purchaseValue = rows.sumOf { purchase(it) }, marketValue = rows.sumOf { value(it) }, setCount = bySet.size,
            binderCount = rows.map { it.binder }.filter { it.isNotEmpty() }.distinct().size,
            foilQty = rows.filter { it.foil != "normal" }.sumOf { it.quantity },
            topCardName = top?.card?.name.orEmpty(), topCardPrice = top?.let { store.rowPrice(it) } ?: 0.0,
        ),
        rarity = qty { it.card.rarity },
        color = qty { colorKey(it.card) },
        sets = qty { it.card.set.uppercase() }.take(10),
        setValue = bySet.map { (s, r) -> SetValueDto(s.uppercase(), store.sets[s]?.name.orEmpty(), r.sumOf { value(it) }) }
            .sortedByDescending { it.value }.take(10),
        foil = qty { it.foil },
        purchaseByMonth = rows.groupBy { it.added.toString().take(7) }.toSortedMap()
            .map { (m, r) -> MonthValue(m, r.sumOf { purchase(it) }) },
        topPurchase = rows.sortedByDescending { purchase(it) }.take(5).map { NamedValue(it.card.name, purchase(it)) },
        topMarket = rows.sortedByDescending { value(it) }.take(5).map { NamedValue(it.card.name, value(it)) },
        types = rows.flatMap { r -> r.card.types().map { it to r.quantity } }.groupBy({ it.first }, { it.second })
            .map { (k, q) -> KeyQty(k, q.sum()) }.sortedByDescending { it.qty },
        language = qty { it.language },
        condition = qty { it.condition },
        cmc = qty { r -> Regex("\\{(\\d+|[WUBRGC])}").findAll(r.card.cost).sumOf { it.groupValues[1].toIntOrNull() ?: 1 }.let { if (it >= 7) "7+" else "$it" } },
        valueDist = (0..VALUE_LIMITS.size).map { i ->
            rows.filter { r ->
                val p = store.rowPrice(r) ?: 0.0
                (i == 0 || p >= VALUE_LIMITS[i - 1]) && (i == VALUE_LIMITS.size || p < VALUE_LIMITS[i])
            }.sumOf { it.quantity }
        },
        valueByColor = rows.groupBy { colorKey(it.card) }.map { (k, r) -> KeyValue(k, r.sumOf { value(it) }) },
        valueByRarity = rows.groupBy { it.card.rarity }.map { (k, r) -> KeyValue(k, r.sumOf { value(it) }) },
        addedPerMonth = rows.groupBy { it.added.toString().take(7) }.toSortedMap().map { (m, r) -> MonthQty(m, r.sumOf { it.quantity }) },
        rarityTable = rows.groupBy { it.card.rarity }.map { (k, r) -> RarityRowDto(k, r.size, r.sumOf { it.quantity }, r.sumOf { value(it) }) },
        setTable = bySet.map { (s, r) -> SetTableRowDto(s.uppercase(), store.sets[s]?.name.orEmpty(), r.size, r.sumOf { it.quantity }, r.sumOf { value(it) }) }
            .sortedByDescending { it.market },
    )
}
