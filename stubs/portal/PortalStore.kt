// Stand-in for the self-hosted portal server's data (the server cannot be had): an in-memory
// store seeded from seed.json (sets, cards with prices and price history, binders, collection,
// wishlist, UI config), from which PortalStub computes every answer. See README, "Stand-ins".
package stub.portal

import java.time.LocalDate
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.torretia.mtgportal.core.network.dto.SetDto
import net.torretia.mtgportal.core.network.dto.UiConfigDto
import net.torretia.mtgportal.core.network.dto.WishlistDto
import net.torretia.mtgportal.core.network.dto.WishlistItemDto
import net.torretia.mtgportal.core.network.dto.WishlistSummaryDto

class PortalStore(seed: String = PortalStore::class.java.getResource("/seed.json")!!.readText()) {
    class SetDef(val code: String, val name: String, val releasedAt: String, val setType: String)

    class Card(
        val id: String, val set: String, val number: String, val name: String, val rarity: String,
        val colors: String, val type: String, val cost: String, val reserved: Boolean,
        val finishes: List<String>, val back: String?, val artSeries: Boolean, val image: Boolean,
        /** Price per day, oldest first. */
        val history: List<Pair<LocalDate, Double>>, val eurFoil: Double?,
    ) {
        val eur: Double? get() = history.lastOrNull()?.second
        fun priceAt(day: LocalDate): Double? = history.lastOrNull { it.first <= day }?.second
        fun price(foil: String): Double? = if (foil == "normal") eur else eurFoil ?: eur
    }

    class Row(
        val id: Long, var card: Card, var quantity: Int, var foil: String, var language: String,
        var condition: String, var binder: String, val added: LocalDate, var origin: String,
    )

    class Binder(val name: String, var type: String, var note: String = "", var format: String = "",
                 var commander: Card? = null, var cover: Card? = null)

    class Wish(val name: String, var targetEur: Double?, var minCondition: String, var note: String,
               var priority: Int, val added: LocalDate)

    val today: LocalDate = LocalDate.now()
    val sets = LinkedHashMap<String, SetDef>()
    val cards = ArrayList<Card>()
    val binders = LinkedHashMap<String, Binder>()
    val rows = ArrayList<Row>()
    val wishlist = LinkedHashMap<String, Wish>()
    var config = UiConfigDto()
    var nextRow = 1L

    init {
        val root = Json.parseToJsonElement(seed).jsonObject
        for (s in root.array("sets")) {
            val o = s.jsonObject
            sets[o.str("code")] = SetDef(o.str("code"), o.str("name"), o.str("releasedAt"), o.str("setType"))
        }
        for (c in root.array("cards")) {
            val o = c.jsonObject
            cards += Card(
                o.str("id"), o.str("set"), o.str("number"), o.str("name"), o.str("rarity"), o.str("colors"),
                o.str("type"), o.str("cost"), o["reserved"]?.jsonPrimitive?.boolean == true,
                o.array("finishes").map { it.jsonPrimitive.content }, o["back"]?.jsonPrimitive?.content,
                o["artSeries"]?.jsonPrimitive?.boolean == true, o["image"]?.jsonPrimitive?.booleanOrNull ?: true,
                o.array("eur").map { p -> p.jsonArray.let { today.plusDays(it[0].jsonPrimitive.int.toLong()) to it[1].jsonPrimitive.double } },
                o["eurFoil"]?.jsonPrimitive?.doubleOrNull,
            )
        }
        for (b in root.array("binders")) {
            val o = b.jsonObject
            val commander = o["commander"]?.jsonArray?.let { card(it[0].jsonPrimitive.content, it[1].jsonPrimitive.content) }
            binders[o.str("name")] = Binder(o.str("name"), o.str("type"), o.str("note"), o.str("format"), commander)
        }
        for (r in root.array("collection")) {
            val a = r.jsonArray.map { it.jsonPrimitive.content }
            rows += Row(nextRow++, card(a[0], a[1])!!, a[2].toInt(), a[3], a[4], a[5], a[6], today.plusDays(a[7].toLong()), a.getOrElse(8) { "import" })
        }
        for (w in root.array("wishlist")) {
            val o = w.jsonObject
            wishlist[o.str("name").lowercase()] = Wish(
                o.str("name"), o["targetEur"]?.jsonPrimitive?.doubleOrNull, o.str("minCondition"), o.str("note"),
                o["priority"]?.jsonPrimitive?.intOrNull ?: 0, today.plusDays(o["added"]?.jsonPrimitive?.int?.toLong() ?: 0),
            )
        }
        root["config"]?.let { config = JSON.decodeFromJsonElement(UiConfigDto.serializer(), it) }
    }

    fun card(set: String, number: String): Card? = cards.firstOrNull { it.set == set.lowercase() && it.number == number }

    fun setDtos(): Map<String, SetDto> = sets.values.associate { s ->
        s.code to SetDto(s.name, cards.count { it.set == s.code }, "/img/sets/${s.code}.svg", s.releasedAt, s.setType)
    }

    // ── Wishlist ────────────────────────────────────────────────────────────
    private val conditionRank = listOf("poor", "played", "light_played", "good", "excellent", "near_mint", "mint")

    fun wishlistDto(days: Int = 30): WishlistDto {
        val then = today.minusDays(days.toLong())
        val items = wishlist.values.map { w ->
            val printings = cards.filter { it.name.equals(w.name, ignoreCase = true) && !it.artSeries }
            // The cheapest printing with a price stands for the card.
            val cheapest = printings.filter { it.eur != null }.minByOrNull { it.eur!! }
            val owned = rows.filter { it.card.name.equals(w.name, ignoreCase = true) }
            val best = owned.maxByOrNull { conditionRank.indexOf(it.condition) }?.condition.orEmpty()
            val price = cheapest?.eur
            val priceThen = cheapest?.priceAt(then)
            WishlistItemDto(
                name = printings.firstOrNull()?.name ?: w.name, targetEur = w.targetEur, minCondition = w.minCondition,
                note = w.note, priority = w.priority, added = w.added.toString(), imageId = cheapest?.id.orEmpty(),
                rarity = cheapest?.rarity.orEmpty(), cardmarketUri = cardmarketUri(w.name), price = price,
                priceSetCode = cheapest?.set.orEmpty(), priceSetName = cheapest?.let { sets[it.set]?.name }.orEmpty(),
                priceNumber = cheapest?.number.orEmpty(), unknownToCatalog = printings.isEmpty(), priceThen = priceThen,
                changePct = if (price != null && priceThen != null && priceThen > 0) (price - priceThen) / priceThen * 100 else null,
                targetMet = price != null && w.targetEur != null && price <= w.targetEur!!,
                ownedQuantity = owned.sumOf { it.quantity }, bestCondition = best,
                needsUpgrade = owned.isNotEmpty() && w.minCondition.isNotEmpty() &&
                    conditionRank.indexOf(best) < conditionRank.indexOf(w.minCondition),
            )
        }
        return WishlistDto(
            WishlistSummaryDto(
                items = items.size, value = items.sumOf { it.price ?: 0.0 }, targetsMet = items.count { it.targetMet },
                unpriced = items.count { it.price == null }, owned = items.count { it.ownedQuantity > 0 },
                upgrades = items.count { it.needsUpgrade }, days = days,
            ),
            items,
        )
    }

    fun cardmarketUri(name: String) = "https://www.cardmarket.com/en/Magic/Products/Search?searchString=" +
        java.net.URLEncoder.encode(name, "UTF-8")

    private fun JsonObject.array(key: String): JsonArray = this[key]?.jsonArray ?: JsonArray(emptyList())
    private fun JsonObject.str(key: String): String = this[key]?.jsonPrimitive?.content.orEmpty()

    companion object {
        val JSON = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }
    }
}
