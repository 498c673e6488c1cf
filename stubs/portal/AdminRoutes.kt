// Stand-in for the portal server (see PortalStub.kt): status, card-data and image sync, CSV upload,
// remote import, UI config, backups, reset, the activity log and the collection hand-over export.
package stub.portal

import java.io.File
import java.net.URI
import java.time.OffsetDateTime
import kotlinx.serialization.builtins.ListSerializer
import net.torretia.mtgportal.core.network.dto.ActivityDto
import net.torretia.mtgportal.core.network.dto.BackupStatusDto
import net.torretia.mtgportal.core.network.dto.ConfirmExportDto
import net.torretia.mtgportal.core.network.dto.ImageMirrorStatusDto
import net.torretia.mtgportal.core.network.dto.ImportConfigDto
import net.torretia.mtgportal.core.network.dto.ImportResultDto
import net.torretia.mtgportal.core.network.dto.RemoteImportStatusDto
import net.torretia.mtgportal.core.network.dto.StatusDto
import net.torretia.mtgportal.core.network.dto.UiConfigDto
import net.torretia.mtgportal.core.network.dto.UiConfigInputDto
import stub.portal.PortalStore.Companion.JSON
import stub.portal.PortalStub.Reply

/** Server-side state of the admin jobs. */
class AdminState {
    val log = ArrayList<ActivityDto>()
    var cardsSyncedAt = ""
    var setsSyncedAt = ""
    /** Remote import sources: files or http addresses on this machine. */
    var importSources: List<String> = emptyList()
    var importConfig = ImportConfigDto()
    var importLastAt = ""
    var importLastSource = ""
    var importLastError = ""
    var importLastCheckAt = ""
    var imagesLastAt = ""
    var backup: Snapshot? = null
    var backupAt = ""
    var restoredAt = ""
    val exports = HashMap<Long, List<Long>>()
    var nextExport = 1L

    class Snapshot(val rows: List<PortalStore.Row>, val binders: List<PortalStore.Binder>, val wishes: List<PortalStore.Wish>)
}

private fun now() = OffsetDateTime.now().withNano(0).toString()

fun PortalStub.log(source: String, message: String, level: String = "info") {
    admin.log += ActivityDto(now(), level, source, message)
}

internal fun PortalStub.adminRoutes() {
    route("GET", "/api/status") { json(StatusDto.serializer(), status()) }
    route("POST", "/api/sync") {
        admin.cardsSyncedAt = now(); admin.setsSyncedAt = admin.cardsSyncedAt
        log("log", "Card data synced: ${store.cards.size} cards in ${store.sets.size} sets")
        Reply(202)
    }
    route("POST", "/api/images/sync") {
        admin.imagesLastAt = now()
        log("log", "Images synced: ${store.cards.count { it.image }} files")
        Reply(202)
    }
    route("POST", "/api/upload") { call ->
        val result = importCsv(call.body)
        log("log", "Upload: ${result.added} added, ${result.updated} updated")
        json(ImportResultDto.serializer(), result)
    }
    route("POST", "/api/import/config") { call ->
        admin.importConfig = JSON.decodeFromString(ImportConfigDto.serializer(), call.body)
        json(ImportConfigDto.serializer(), admin.importConfig)
    }
    route("POST", "/api/import/run") {
        admin.importLastCheckAt = now()
        admin.importLastError = ""
        var added = 0
        for (source in admin.importSources) {
            val text = runCatching {
                if (source.startsWith("http")) URI(source).toURL().readText() else File(source).readText()
            }.getOrElse { admin.importLastError = "$source: ${it.message}"; continue }
            val r = importCsv(text)
            added += r.added + r.updated
            admin.importLastSource = source
        }
        if (added > 0) admin.importLastAt = now()
        log("log", "Remote import: $added rows", if (admin.importLastError.isEmpty()) "info" else "error")
        Reply(202)
    }
    route("POST", "/api/config") { call ->
        val input = JSON.decodeFromString(UiConfigInputDto.serializer(), call.body)
        store.config = UiConfigDto(input.randomEnabled, input.randomCount, input.hiddenNav, store.config.imageMirror)
        json(UiConfigDto.serializer(), store.config)
    }
    route("POST", "/api/backup") {
        admin.backup = AdminState.Snapshot(
            store.rows.map { PortalStore.Row(it.id, it.card, it.quantity, it.foil, it.language, it.condition, it.binder, it.added, it.origin) },
            store.binders.values.map { PortalStore.Binder(it.name, it.type, it.note, it.format, it.commander, it.cover) },
            store.wishlist.values.map { PortalStore.Wish(it.name, it.targetEur, it.minCondition, it.note, it.priority, it.added) },
        )
        admin.backupAt = now()
        log("log", "Backup: ${store.rows.size} rows")
        Reply(202)
    }
    route("POST", "/api/backup/restore-latest") {
        val b = admin.backup ?: return@route error(409, "no_backup")
        store.rows.clear(); store.rows += b.rows.map { PortalStore.Row(it.id, it.card, it.quantity, it.foil, it.language, it.condition, it.binder, it.added, it.origin) }
        store.binders.clear(); b.binders.forEach { store.binders[it.name] = PortalStore.Binder(it.name, it.type, it.note, it.format, it.commander, it.cover) }
        store.wishlist.clear(); b.wishes.forEach { store.wishlist[it.name.lowercase()] = it }
        admin.restoredAt = now()
        log("restore", "Restored the backup of ${admin.backupAt}")
        Reply(204)
    }
    route("POST", "/api/reset") {
        val n = store.rows.size
        store.rows.clear()
        log("reset", "Collection reset: $n rows removed")
        Reply(204)
    }
    route("GET", "/api/activity") { json(ListSerializer(ActivityDto.serializer()), admin.log.reversed()) }
    route("POST", "/api/activity/clear") { admin.log.clear(); Reply(204) }
    route("POST", "/api/collection/export") {
        val rows = store.rows.filter { it.origin == "app" }
        val id = admin.nextExport++
        admin.exports[id] = rows.map { it.id }
        Reply(200, csv(rows).toByteArray(), "text/csv",
            mapOf("X-Export-Id" to id.toString(), "X-Export-Cards" to rows.sumOf { it.quantity }.toString()))
    }
    route("POST", "/api/collection/export/{id}/confirm") { call ->
        val ids = admin.exports.remove(call.params[0].toLong()) ?: return@route error(404, "unknown_export")
        val present = store.rows.filter { it.id in ids }
        present.forEach { it.origin = "handed_over" }
        log("log", "Hand-over confirmed: ${present.size} rows")
        json(ConfirmExportDto.serializer(), ConfirmExportDto(present.size, ids.size - present.size))
    }
}

private fun PortalStub.status() = StatusDto(
    running = false, setsSyncedAt = admin.setsSyncedAt, cardsSyncedAt = admin.cardsSyncedAt,
    collectionCount = store.rows.sumOf { it.quantity }, cardCount = store.cards.size, setCount = store.sets.size,
    remoteImport = RemoteImportStatusDto(
        enabled = admin.importSources.isNotEmpty(), sources = admin.importSources.map { it.substringAfterLast('/') },
        mode = admin.importConfig.mode, intervalMinutes = admin.importConfig.intervalMinutes, lastAt = admin.importLastAt,
        lastSource = admin.importLastSource.substringAfterLast('/'), lastError = admin.importLastError,
        lastCheckAt = admin.importLastCheckAt,
    ),
    backup = BackupStatusDto(true, admin.backupAt, if (admin.backupAt.isEmpty()) "" else "backup-${admin.backupAt}.json",
        "", admin.restoredAt),
    imageMirror = ImageMirrorStatusDto(store.config.imageMirror, false, store.cards.count { it.image },
        store.cards.count { it.image } * 12_000L, admin.imagesLastAt),
)

private val CSV_HEADER = listOf("Name", "Set code", "Collector number", "Foil", "Quantity", "Condition", "Language", "Binder Name")

/** The collection-app CSV of [rows]. */
fun PortalStub.csv(rows: List<PortalStore.Row>): String = buildString {
    append(CSV_HEADER.joinToString(",")).append('\n')
    for (r in rows) {
        append(listOf(r.card.name, r.card.set.uppercase(), r.card.number, r.foil, r.quantity.toString(), r.condition, r.language, r.binder)
            .joinToString(",") { if (',' in it || '"' in it) "\"${it.replace("\"", "\"\"")}\"" else it }).append('\n')
    }
}

/** Adds the CSV's rows to the collection; a row equal but for its quantity is updated. */
fun PortalStub.importCsv(text: String): ImportResultDto {
    val lines = text.lines().filter { it.isNotBlank() }.map(::splitCsv)
    val header = lines.firstOrNull()?.map { it.trim().lowercase() } ?: return ImportResultDto()
    fun List<String>.col(name: String) = header.indexOf(name.lowercase()).takeIf { it >= 0 }?.let { getOrNull(it)?.trim() }.orEmpty()
    var added = 0
    var updated = 0
    for (cells in lines.drop(1)) {
        val card = store.card(cells.col("Set code"), cells.col("Collector number")) ?: continue
        val foil = cells.col("Foil").ifEmpty { "normal" }
        val language = cells.col("Language").ifEmpty { "en" }
        val condition = cells.col("Condition").ifEmpty { "near_mint" }
        val binder = cells.col("Binder Name")
        val quantity = cells.col("Quantity").toIntOrNull() ?: 1
        val same = store.rows.firstOrNull {
            it.card == card && it.foil == foil && it.language == language && it.condition == condition && it.binder == binder
        }
        when {
            same == null -> {
                store.rows += PortalStore.Row(store.nextRow++, card, quantity, foil, language, condition, binder, store.today, "import")
                added++
            }
            same.quantity != quantity -> { same.quantity = quantity; updated++ }
        }
    }
    return ImportResultDto(added, updated, lines.size - 1)
}

private fun splitCsv(line: String): List<String> {
    val out = ArrayList<String>()
    val cur = StringBuilder()
    var quoted = false
    var i = 0
    while (i < line.length) {
        val ch = line[i]
        when {
            quoted && ch == '"' && line.getOrNull(i + 1) == '"' -> { cur.append('"'); i++ }
            ch == '"' -> quoted = !quoted
            ch == ',' && !quoted -> { out += cur.toString(); cur.clear() }
            else -> cur.append(ch)
        }
        i++
    }
    out += cur.toString()
    return out
}
