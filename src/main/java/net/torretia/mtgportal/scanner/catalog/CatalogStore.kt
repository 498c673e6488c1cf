package net.torretia.mtgportal.scanner.catalog

import java.io.File
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.torretia.mtgportal.scanner.hash.HashIndex
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The scanner's catalog: the card index and the artwork hashes from the portal, kept in [dir] so
 * that the scanner still works when the portal cannot be reached.
 */
class CatalogStore(
    private val dir: File,
    private val client: OkHttpClient,
    private val indexUrl: String,
    private val hashesUrl: String,
) {
    sealed interface Result {
        /** [current] is false when the portal could not be reached and the saved copy is used. */
        data class Ready(val index: CatalogIndex, val hashes: HashIndex, val current: Boolean) : Result
        data class Failed(val error: Throwable) : Result
    }

    private val indexFile get() = File(dir, "index.json")
    private val hashesFile get() = File(dir, "hashes.bin")

    suspend fun load(): Result = withContext(Dispatchers.IO) {
        try {
            val index = fetch(indexUrl)
            val hashes = fetch(hashesUrl)
            val ready = ready(index, hashes, current = true)
            dir.mkdirs()
            indexFile.writeBytes(index)
            hashesFile.writeBytes(hashes)
            ready
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (!indexFile.exists() || !hashesFile.exists()) return@withContext Result.Failed(e)
            runCatching { ready(indexFile.readBytes(), hashesFile.readBytes(), current = false) }
                .getOrElse { Result.Failed(e) }
        }
    }

    private fun ready(index: ByteArray, hashes: ByteArray, current: Boolean): Result.Ready {
        val catalog = CatalogIndex.parse(String(index))
        return Result.Ready(catalog, HashIndex.parse(hashes, catalog), current)
    }

    private fun fetch(url: String): ByteArray =
        client.newCall(Request.Builder().url(url).header("Cache-Control", "no-cache").build()).execute().use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
            it.body.bytes()
        }
}
