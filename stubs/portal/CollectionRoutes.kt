// Stand-in for the portal server (see PortalStub.kt): the collection and the catalog — cards with
// filters, facets, selection and paging, binders, lists and decks, writes and moves, editions, set
// cards, the Reserved List, the scanner's catalog and hashes.
package stub.portal

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import net.torretia.mtgportal.core.network.dto.AddCardsRequest
import net.torretia.mtgportal.core.network.dto.AddCardsResultDto
import net.torretia.mtgportal.core.network.dto.BinderCreateDto
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.BinderNoteDto
import net.torretia.mtgportal.core.network.dto.BinderPatchDto
import net.torretia.mtgportal.core.network.dto.BinderPatchResultDto
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.CardsPageDto
import net.torretia.mtgportal.core.network.dto.CatalogCardDto
import net.torretia.mtgportal.core.network.dto.CollectionRowDto
import net.torretia.mtgportal.core.network.dto.DeckCoverDto
import net.torretia.mtgportal.core.network.dto.DeckCoverInputDto
import net.torretia.mtgportal.core.network.dto.DeckHitsDto
import net.torretia.mtgportal.core.network.dto.DeckSettingsInputDto
import net.torretia.mtgportal.core.network.dto.EditionDto
import net.torretia.mtgportal.core.network.dto.FacetSetDto
import net.torretia.mtgportal.core.network.dto.FacetStatsDto
import net.torretia.mtgportal.core.network.dto.FacetsDto
import net.torretia.mtgportal.core.network.dto.MoveRowsDto
import net.torretia.mtgportal.core.network.dto.MoveRowsResultDto
import net.torretia.mtgportal.core.network.dto.OwnedByNameRequest
import net.torretia.mtgportal.core.network.dto.PrintDto
import net.torretia.mtgportal.core.network.dto.ReservedCardDto
import net.torretia.mtgportal.core.network.dto.ReservedDto
import net.torretia.mtgportal.core.network.dto.ReservedSummaryDto
import net.torretia.mtgportal.core.network.dto.RowPatchDto
import net.torretia.mtgportal.core.network.dto.RowPatchResultDto
import net.torretia.mtgportal.core.network.dto.SelectionDto
import net.torretia.mtgportal.core.network.dto.SelectionGroupDto
import net.torretia.mtgportal.core.network.dto.SelectionRowDto
import net.torretia.mtgportal.core.network.dto.SetCardDto
import net.torretia.mtgportal.core.network.dto.SetCardOwnedDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.scanner.hash.DHash
import stub.portal.PortalStore.Card
import stub.portal.PortalStore.Companion.JSON
import stub.portal.PortalStore.Row
import stub.portal.PortalStub.Call
import stub.portal.PortalStub.Reply

private val RARITY_RANK = listOf("common", "uncommon", "rare", "mythic", "special", "bonus")
private val TYPES = listOf("Creature", "Planeswalker", "Battle", "Instant", "Sorcery", "Land", "Artifact", "Enchantment")

fun Card.types(): List<String> = TYPES.filter { type.substringBefore("—").contains(it) }
fun Card.subtypes(): List<String> = type.substringAfter("—", "").trim().split(' ').filter { it.isNotEmpty() }
fun Card.colorList(): List<String> = colors.map { it.toString() }
fun Card.unitPrice(): Double = eur ?: eurFoil ?: 0.0

fun PortalStore.rowPrice(r: Row): Double? = r.card.price(r.foil)

private fun PortalStore.variant(r: Row) = VariantDto(
    r.id, r.origin, r.language, r.foil, r.condition, r.quantity, r.card.priceAt(r.added) ?: 0.0, "EUR",
    r.added.toString(), r.binder, binders[r.binder]?.type ?: if (r.binder.isEmpty()) "" else "binder", rowPrice(r),
)

fun PortalStore.rowDto(r: Row, merged: Boolean = false) = CollectionRowDto(
    r.id, r.card.name, r.card.set, r.card.number, r.quantity, r.foil, r.language, r.condition, r.binder,
    binders[r.binder]?.type ?: if (r.binder.isEmpty()) "" else "binder", r.origin, merged = merged,
)

private fun PortalStore.group(card: Card, rows: List<Row>) = CardGroupDto(
    key = card.id, name = card.name, setCode = card.set, setName = sets[card.set]?.name.orEmpty(),
    collectorNumber = card.number, rarity = card.rarity, totalQty = rows.sumOf { it.quantity },
    anyFoil = rows.any { it.foil != "normal" }, langs = rows.map { it.language }.distinct(),
    marketPrice = card.unitPrice(), purchasePrice = rows.sumOf { (it.card.priceAt(it.added) ?: 0.0) * it.quantity },
    added = rows.maxOfOrNull { it.added }?.toString().orEmpty(), released = sets[card.set]?.releasedAt.orEmpty(),
    imageId = if (card.image) card.id else "", hasBack = card.back != null, typeLine = card.type, manaCost = card.cost,
    colors = card.colorList(), variants = rows.map { variant(it) },
)

/** The collection rows that pass the card filters of [call]; [binder] overrides the query's. */
private fun PortalStore.filteredRows(call: Call, binder: String? = call.query["binder"]): List<Row> {
    val q = call.query["q"]?.trim()?.lowercase().orEmpty()
    val set = call.query["set"].orEmpty()
    val rarity = call.query["rarity"].orEmpty()
    val color = call.query["color"].orEmpty()
    val foil = call.query["foil"].orEmpty()
    val type = call.query["type"].orEmpty()
    val subtype = call.query["subtype"].orEmpty()
    val style = call.query["style"].orEmpty()
    return rows.filter { r ->
        val c = r.card
        (q.isEmpty() || c.name.lowercase().contains(q) || c.type.lowercase().contains(q)) &&
            (set.isEmpty() || c.set.equals(set, true)) &&
            (rarity.isEmpty() || c.rarity.equals(rarity, true)) &&
            when (color) {
                "" -> true
                "C" -> c.colors.isEmpty()
                "M" -> c.colors.length > 1
                else -> color in c.colorList()
            } &&
            (foil.isEmpty() || r.foil == foil) &&
            (binder.isNullOrEmpty() || r.binder == if (binder == "__none__") "" else binder) &&
            (type.isEmpty() || type in c.types()) &&
            (subtype.isEmpty() || subtype in c.subtypes()) &&
            (style.isEmpty() || (style == "artseries" && c.artSeries))
    }
}

private fun PortalStore.groups(rows: List<Row>, sort: String): List<CardGroupDto> {
    val byCard = rows.groupBy { it.card }
    val cmp: Comparator<Card> = when (sort) {
        "set" -> compareBy<Card> { it.set }.thenBy { it.number.padStart(5, '0') }
        "rarity" -> compareByDescending<Card> { RARITY_RANK.indexOf(it.rarity) }.thenBy { it.name }
        "value-desc" -> compareByDescending<Card> { it.unitPrice() }.thenBy { it.name }
        "value-asc" -> compareBy<Card> { it.unitPrice() }.thenBy { it.name }
        "added-desc" -> compareByDescending<Card> { c -> byCard.getValue(c).maxOf { it.added } }.thenBy { it.name }
        "released-desc" -> compareByDescending<Card> { sets[it.set]?.releasedAt.orEmpty() }.thenBy { it.name }
        "released-asc" -> compareBy<Card> { sets[it.set]?.releasedAt.orEmpty() }.thenBy { it.name }
        else -> compareBy<Card> { it.name.lowercase() }.thenBy { it.set }
    }
    return byCard.keys.sortedWith(cmp).map { group(it, byCard.getValue(it)) }
}

private fun PortalStore.facets(binder: String?): FacetsDto {
    val inScope = rows.filter { binder.isNullOrEmpty() || it.binder == if (binder == "__none__") "" else binder }
    val cards = inScope.map { it.card }.distinct()
    return FacetsDto(
        sets = cards.map { it.set }.distinct().sorted().map { FacetSetDto(it, sets[it]?.name ?: it) },
        rarities = cards.map { it.rarity }.distinct().sortedBy { RARITY_RANK.indexOf(it) },
        colors = cards.flatMap { it.colorList() }.distinct().sortedBy { "WUBRG".indexOf(it) },
        colorless = cards.any { it.colors.isEmpty() },
        binders = rows.map { it.binder }.distinct().sorted(),
        setsByBinder = rows.groupBy { it.binder }.mapValues { (_, r) -> r.map { it.card.set }.distinct().sorted() },
        foils = inScope.map { it.foil }.distinct().sorted(),
        styles = if (cards.any { it.artSeries }) listOf("artseries") else emptyList(),
        types = cards.flatMap { it.types() }.distinct().sorted(),
        subtypesByType = cards.flatMap { c -> c.types().map { it to c.subtypes() } }
            .groupBy({ it.first }, { it.second }).mapValues { (_, s) -> s.flatten().distinct().sorted() },
        stats = FacetStatsDto(
            entries = inScope.size, distinct = cards.size, totalQty = inScope.sumOf { it.quantity },
            purchaseValue = inScope.sumOf { (it.card.priceAt(it.added) ?: 0.0) * it.quantity },
            marketValue = inScope.sumOf { (rowPrice(it) ?: 0.0) * it.quantity },
        ),
    )
}

private fun PortalStore.cover(card: Card?) = card?.let { DeckCoverDto(it.set, it.number, it.name, if (it.image) it.id else "") }

fun PortalStore.binderDtos(): List<BinderDto> {
    val names = (binders.keys + rows.map { it.binder }).distinct()
    return names.map { name ->
        val inside = rows.filter { it.binder == name }
        val b = binders[name]
        BinderDto(
            name = name, type = b?.type ?: if (name.isEmpty()) "" else "binder", cards = inside.map { it.card }.distinct().size,
            total = inside.sumOf { it.quantity }, marketValue = inside.sumOf { (rowPrice(it) ?: 0.0) * it.quantity },
            cover = cover(b?.cover ?: b?.commander ?: inside.firstOrNull()?.card), colors = inside.flatMap { it.card.colorList() }.distinct()
                .sortedBy { "WUBRG".indexOf(it) },
            coverPicked = b?.cover != null, format = b?.format.orEmpty(), commander = cover(b?.commander), note = b?.note.orEmpty(),
        )
    }
}

/** Puts [r] into [binder]; an equal row there takes its copies. Returns the row that holds them and whether it merged. */
private fun PortalStore.place(r: Row, binder: String): Pair<Row, Boolean> {
    val same = rows.firstOrNull {
        it !== r && it.card == r.card && it.foil == r.foil && it.language == r.language && it.condition == r.condition && it.binder == binder
    }
    if (same == null) {
        r.binder = binder
        if (r !in rows) rows += r
        return r to false
    }
    same.quantity += r.quantity
    rows.remove(r)
    return same to true
}

private fun PortalStore.ensureBinder(name: String, type: String) {
    if (name.isNotEmpty() && name !in binders) binders[name] = PortalStore.Binder(name, type.ifEmpty { "binder" })
}

internal fun PortalStub.collectionRoutes() {
    val idempotent = HashMap<String, AddCardsResultDto>()
    route("GET", "/api/cards", open = true) { call ->
        val all = store.groups(store.filteredRows(call), call.query["sort"].orEmpty())
        val offset = call.query["offset"]?.toInt() ?: 0
        val limit = call.query["limit"]?.toInt() ?: 60
        json(CardsPageDto.serializer(), CardsPageDto(all.drop(offset).take(limit), all.size, offset, offset + limit < all.size))
    }
    route("GET", "/api/cards/facets", open = true) { json(FacetsDto.serializer(), store.facets(it.query["binder"])) }
    route("GET", "/api/cards/selection", open = true) { call ->
        val groups = store.filteredRows(call).groupBy { it.card }.map { (card, rows) ->
            SelectionGroupDto(card.id, rows.map { SelectionRowDto(it.id, it.quantity, it.binder) })
        }
        json(SelectionDto.serializer(), SelectionDto(groups))
    }
    route("GET", "/api/cards/random", open = true) { call ->
        val count = call.query["count"]?.toInt() ?: 6
        json(ListSerializer(CardGroupDto.serializer()), store.groups(store.rows, "name").shuffled().take(count))
    }
    route("GET", "/api/subtypes", open = true) {
        json(ListSerializer(String.serializer()), store.cards.flatMap { it.subtypes() }.distinct().sorted())
    }
    route("GET", "/api/prints", open = true) { call ->
        val name = call.query["name"].orEmpty()
        json(ListSerializer(PrintDto.serializer()), store.cards.filter { it.name.equals(name, true) && !it.artSeries }.map {
            PrintDto(it.set, store.sets[it.set]?.name.orEmpty(), "/img/sets/${it.set}.svg", it.number, it.rarity,
                if (it.image) it.id else "", it.eur, it.eurFoil)
        })
    }
    route("GET", "/api/binders", open = true) { json(ListSerializer(BinderDto.serializer()), store.binderDtos()) }
    route("GET", "/api/binders/sets", open = true) {
        json(
            MapSerializer(String.serializer(), MapSerializer(String.serializer(), Int.serializer())),
            store.rows.groupBy { it.binder }.mapValues { (_, r) -> r.groupBy { it.card.set.uppercase() }.mapValues { (_, s) -> s.sumOf { it.quantity } } },
        )
    }
    route("POST", "/api/binders") { call ->
        val b = JSON.decodeFromString(BinderCreateDto.serializer(), call.body)
        if (b.name.isBlank() || b.name in store.binders) return@route error(409, "binder_exists")
        store.ensureBinder(b.name.trim(), b.type)
        log("log", "Created ${b.type} ${b.name}")
        Reply(201)
    }
    route("DELETE", "/api/binders/{name}") { call ->
        val name = call.params[0]
        if (store.rows.any { it.binder == name }) return@route error(409, "binder_not_empty")
        store.binders.remove(name) ?: return@route error(404, "unknown_binder")
        log("log", "Deleted $name")
        Reply(204)
    }
    route("PATCH", "/api/binders/{name}") { call ->
        val from = call.params[0]
        val patch = JSON.decodeFromString(BinderPatchDto.serializer(), call.body)
        val b = store.binders.remove(from) ?: PortalStore.Binder(from, "binder")
        val to = patch.name?.trim()?.ifEmpty { null } ?: from
        patch.type?.let { b.type = it }
        val target = store.binders[to]
        if (target == null) store.binders[to] = PortalStore.Binder(to, b.type, b.note, b.format, b.commander, b.cover)
        var merged = 0
        val moving = store.rows.filter { it.binder == from }
        moving.forEach { if (store.place(it, to).second) merged++ }
        json(BinderPatchResultDto.serializer(), BinderPatchResultDto(to, store.binders.getValue(to).type, moving.size, merged))
    }
    route("PUT", "/api/binders/{name}/note") { call ->
        val b = store.binders[call.params[0]] ?: return@route error(404, "unknown_binder")
        b.note = JSON.decodeFromString(BinderNoteDto.serializer(), call.body).note
        json(BinderNoteDto.serializer(), BinderNoteDto(b.note, b.name))
    }
    route("POST", "/api/binders/{name}/cover") { call ->
        val b = store.binders[call.params[0]] ?: return@route error(404, "unknown_binder")
        val input = JSON.decodeFromString(DeckCoverInputDto.serializer(), call.body)
        b.cover = if (input.setCode.isEmpty()) null else store.card(input.setCode, input.collectorNumber) ?: return@route error(404, "unknown_card")
        Reply(204)
    }
    route("PUT", "/api/binders/{name}/deck") { call ->
        val b = store.binders[call.params[0]] ?: return@route error(404, "unknown_binder")
        val input = JSON.decodeFromString(DeckSettingsInputDto.serializer(), call.body)
        b.format = input.format
        b.commander = input.commander?.let { store.card(it.setCode, it.collectorNumber) ?: return@route error(404, "unknown_card") }
        Reply(204)
    }
    route("POST", "/api/collection/cards") { call ->
        val key = call.header("Idempotency-Key").orEmpty()
        idempotent[key]?.let { return@route json(AddCardsResultDto.serializer(), it) }
        val request = JSON.decodeFromString(AddCardsRequest.serializer(), call.body)
        val cards = request.items.mapIndexed { i, item ->
            store.card(item.setCode, item.collectorNumber)
                ?: return@route Reply(404, """{"error":"unknown_card","index":$i}""".toByteArray())
        }
        var added = 0
        var merged = 0
        val out = request.items.mapIndexed { i, item ->
            store.ensureBinder(item.binderName, item.binderType)
            val row = Row(store.nextRow++, cards[i], item.quantity, item.foil, item.language, item.condition, "", store.today, "app")
            val (held, wasMerged) = store.place(row, item.binderName)
            if (wasMerged) merged++ else added++
            store.rowDto(held, wasMerged)
        }
        val result = AddCardsResultDto(out, added, merged)
        if (key.isNotEmpty()) idempotent[key] = result
        log("log", "Added ${request.items.sumOf { it.quantity }} cards")
        json(AddCardsResultDto.serializer(), result)
    }
    route("PATCH", "/api/collection/cards/{id}") { call ->
        val row = store.rows.firstOrNull { it.id == call.params[0].toLong() } ?: return@route error(404, "unknown_row")
        val p = JSON.decodeFromString(RowPatchDto.serializer(), call.body)
        row.quantity = p.quantity ?: (row.quantity + (p.quantityDelta ?: 0))
        if (row.quantity <= 0) {
            store.rows.remove(row)
            return@route json(RowPatchResultDto.serializer(), RowPatchResultDto(null, deleted = true))
        }
        p.foil?.let { row.foil = it }
        p.language?.let { row.language = it }
        p.condition?.let { row.condition = it }
        p.binderName?.let { store.ensureBinder(it, p.binderType.orEmpty()) }
        val (held, merged) = store.place(row, p.binderName ?: row.binder)
        json(RowPatchResultDto.serializer(), RowPatchResultDto(store.rowDto(held, merged), deleted = merged, mergedInto = if (merged) held.id else 0))
    }
    route("DELETE", "/api/collection/cards/{id}") { call ->
        if (!store.rows.removeIf { it.id == call.params[0].toLong() }) return@route error(404, "unknown_row")
        Reply(204)
    }
    route("POST", "/api/collection/move") { call ->
        val m = JSON.decodeFromString(MoveRowsDto.serializer(), call.body)
        store.ensureBinder(m.binderName, m.binderType)
        var moved = 0
        var merged = 0
        var unchanged = 0
        var missing = 0
        for (id in m.ids) {
            val row = store.rows.firstOrNull { it.id == id } ?: run { missing++; null } ?: continue
            if (row.binder == m.binderName) { unchanged++; continue }
            // Part of a row: the copies leave as a new row, the rest stays.
            val moving = if (m.quantity in 1 until row.quantity) {
                row.quantity -= m.quantity
                Row(store.nextRow++, row.card, m.quantity, row.foil, row.language, row.condition, row.binder, row.added, row.origin)
            } else row
            moved++
            if (store.place(moving, m.binderName).second) merged++
        }
        json(
            MoveRowsResultDto.serializer(),
            MoveRowsResultDto(m.binderName, store.binders[m.binderName]?.type.orEmpty(), moved, merged, unchanged, missing),
        )
    }
    route("POST", "/api/collection/owned", open = true) { call ->
        val names = JSON.decodeFromString(OwnedByNameRequest.serializer(), call.body).names
        json(MapSerializer(String.serializer(), Int.serializer()), names.associate { n ->
            n.lowercase() to store.rows.filter { it.card.name.equals(n, true) || it.card.name.substringBefore(" // ").equals(n, true) }.sumOf { it.quantity }
        })
    }
    route("GET", "/api/decks/search", open = true) { call ->
        val q = call.query["q"].orEmpty().trim().lowercase()
        val hits = store.rows.filter { store.binders[it.binder]?.type == "deck" && it.card.name.lowercase().contains(q) }
            .groupBy { it.binder }.mapValues { (_, r) -> r.map { it.card.name }.distinct().let { DeckHitsDto(it.size, it.take(3)) } }
        json(MapSerializer(String.serializer(), DeckHitsDto.serializer()), hits)
    }
    route("GET", "/api/editions", open = true) {
        json(ListSerializer(EditionDto.serializer()), store.sets.values.map { s ->
            val inSet = store.cards.filter { it.set == s.code }
            val owned = store.rows.filter { it.card.set == s.code }.groupBy { it.card }.mapValues { (_, r) -> r.sumOf { it.quantity } }
            EditionDto(
                s.code, s.name, "/img/sets/${s.code}.svg", s.setType, s.releasedAt, owned.size, inSet.size, inSet.size - owned.size,
                owned.count { it.value > 1 }, owned.values.sumOf { (it - 1).coerceAtLeast(0) }, owned.values.sum(),
                store.rows.filter { it.card.set == s.code }.sumOf { (store.rowPrice(it) ?: 0.0) * it.quantity }, owned.isNotEmpty(),
            )
        })
    }
    route("GET", "/api/sets/{code}/cards", open = true) { call ->
        val code = call.params[0].lowercase()
        json(ListSerializer(SetCardDto.serializer()), store.cards.filter { it.set == code }.sortedBy { it.number.padStart(5, '0') }.map { c ->
            val rows = store.rows.filter { it.card == c }
            SetCardDto(
                c.number, c.name, c.rarity, c.type, c.eur, c.eurFoil, if (c.image) c.id else "", c.back != null, store.cardmarketUri(c.name),
                if (rows.isEmpty()) null else SetCardOwnedDto(
                    rows.sumOf { it.quantity }, rows.groupBy { it.language }.mapValues { (_, r) -> r.sumOf { it.quantity } },
                    rows.groupBy { it.binder }.mapValues { (_, r) -> r.sumOf { it.quantity } }, rows.map { store.variant(it) },
                ),
            )
        })
    }
    route("GET", "/api/reserved", open = true) {
        val cards = store.cards.filter { it.reserved }.groupBy { it.name }.map { (name, prints) ->
            val rows = store.rows.filter { it.card.name == name }
            val cheapest = prints.mapNotNull { it.eur }.minOrNull()
            ReservedCardDto(
                name, rows.isNotEmpty(), rows.sumOf { it.quantity }, rows.sumOf { (store.rowPrice(it) ?: 0.0) * it.quantity }, cheapest,
                prints.firstOrNull { it.image }?.id.orEmpty(), prints.first().rarity, store.cardmarketUri(name),
            )
        }
        val missing = cards.filter { !it.owned }
        json(ReservedDto.serializer(), ReservedDto(
            ReservedSummaryDto(cards.size, cards.count { it.owned }, missing.size, cards.sumOf { it.ownedValue },
                missing.sumOf { it.cheapestPrice ?: 0.0 }, missing.count { it.cheapestPrice == null }),
            cards.sortedBy { it.name },
        ))
    }
    route("GET", "/api/catalog/card", open = true) { call ->
        val c = store.card(call.query["set"].orEmpty(), call.query["number"].orEmpty()) ?: return@route error(404, "unknown_card")
        json(CatalogCardDto.serializer(), CatalogCardDto(c.set, c.number, c.name, c.id, c.eur, c.eurFoil))
    }
    route("GET", "/api/catalog/index", open = true) {
        val sets = store.sets.values.joinToString(",") { s ->
            "[${q(s.code)},${q(s.name)},${q(s.releasedAt)},${store.cards.count { it.set == s.code }},${q(s.setType)}]"
        }
        val cards = store.cards.joinToString(",") { c ->
            val flags = (if (c.image) 1 else 0) or (if ("nonfoil" in c.finishes) 4 else 0) or (if ("foil" in c.finishes) 8 else 0) or
                (if ("etched" in c.finishes) 16 else 0) or (if (c.artSeries) 32 else 0)
            "[${q(c.set)},${q(c.number)},${q(c.name)},${q(c.id)},$flags]"
        }
        Reply(200, """{"sets":[$sets],"cards":[$cards]}""".toByteArray())
    }
    route("GET", "/api/catalog/hashes", open = true) {
        // The artwork hash of each card picture, taken as the scanner takes it from a camera frame.
        val withImage = store.cards.filter { it.image }
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out ->
            out.write("MPH1".toByteArray())
            out.writeInt(withImage.size)
            for (c in withImage) {
                val id = UUID.fromString(c.id)
                val hash = cardHash(cardPicture(store, c))
                out.writeLong(id.mostSignificantBits); out.writeLong(id.leastSignificantBits)
                out.writeLong(hash.h); out.writeLong(hash.v)
            }
        }
        Reply(200, bytes.toByteArray(), "application/octet-stream")
    }
}

private fun q(s: String) = "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

/** The scanner's hash layout: the picture at 292×408 in grey, dHash over its art crop. */
fun cardHash(img: BufferedImage) = run {
    val scaled = BufferedImage(292, 408, BufferedImage.TYPE_INT_RGB)
    scaled.createGraphics().apply { drawImage(img, 0, 0, 292, 408, null); dispose() }
    DHash.of(DHash.gray(scaled.getRGB(0, 0, 292, 408, null, 0, 292)), 292, 408)
}

/** JPEG of [img]. */
fun jpeg(img: BufferedImage): ByteArray = ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()

/**
 * A plain placeholder picture of [c] in card proportions: a rarity-coloured frame, the name on a
 * title bar, an art box whose shades follow the card's id, and set, number and language at the
 * bottom left, where a real card prints them.
 */
fun cardPicture(store: PortalStore, c: Card): BufferedImage {
    val w = 488
    val h = 680
    val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
    g.color = when (c.rarity) {
        "mythic" -> java.awt.Color(0xB0, 0x4A, 0x1E); "rare" -> java.awt.Color(0xA0, 0x82, 0x2E)
        "uncommon" -> java.awt.Color(0x5E, 0x7C, 0x8C); else -> java.awt.Color(0x44, 0x44, 0x4C)
    }
    g.fillRect(0, 0, w, h)
    g.color = java.awt.Color(0xF2, 0xEE, 0xE4)
    g.fillRect(24, 24, w - 48, 56)
    g.fillRect(24, h - 96, w - 48, 72)
    // The art: four shades from the id, so every picture hashes apart.
    val seed = c.id.hashCode()
    for (i in 0 until 4) {
        val shade = 40 + ((seed ushr (i * 8)) and 0xFF) * 180 / 255
        g.color = java.awt.Color(shade, (shade * 7 + 60) % 256, 255 - shade)
        g.fillRect(24 + i * (w - 48) / 4, 96, (w - 48) / 4, 250)
    }
    g.color = java.awt.Color.BLACK
    g.font = java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 30)
    g.drawString(c.name.substringBefore(" // "), 36, 64)
    g.font = java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 22)
    val size = store.cards.count { it.set == c.set }
    g.drawString("${c.number.padStart(3, '0')}/${size.toString().padStart(3, '0')} ${c.rarity.take(1).uppercase()}", 36, h - 66)
    g.drawString("${c.set.uppercase()} • EN", 36, h - 36)
    g.dispose()
    return img
}
