package net.torretia.mtgportal.scanner.hash

import java.nio.ByteBuffer
import java.util.UUID
import net.torretia.mtgportal.scanner.catalog.CatalogIndex

/**
 * The image-hash index over a [CatalogIndex]: one stored [DHash] pair per
 * printing, looked up by catalog index.
 */
class HashIndex private constructor(
    private val printings: IntArray,
    private val h: LongArray,
    private val v: LongArray,
) {
    val size: Int get() = printings.size

    /**
     * If a printing occurs twice, associate keeps the later entry.
     */
    private val byPrinting: Map<Int, Int> by lazy {
        printings.withIndex().associate { (i, p) -> p to i }
    }

    /** The two-word hash's distance to [printing]'s stored hash, or null if unindexed. */
    fun distance(hash: CardHash, printing: Int): Int? =
        byPrinting[printing]?.let { hash.distance(h[it], v[it]) }

    /**
     * The [k] nearest printings to [hash] passing [accept], best first.
     *
     * [accept] is a filter, not a rank: only printings it accepts are
     * considered.
     */
    fun nearest(
        hash: CardHash,
        k: Int = 20,
        accept: (Int) -> Boolean = { true },
    ): List<HashHit> {
        // Every entry is scored, including ones accept will reject.
        val d = IntArray(printings.size) { hash.distance(h[it], v[it]) }
        // sortedBy is stable, so equal distances keep index order.
        return d.indices.filter { accept(printings[it]) }
            .sortedBy { d[it] }.take(k)
            .map { HashHit(printings[it], d[it]) }
    }

    companion object {
        /** @throws IllegalArgumentException if [data] is not an MPH1 blob. */
        fun parse(data: ByteArray, catalog: CatalogIndex): HashIndex {
            val bb = ByteBuffer.wrap(data)
            // Header is 8 bytes: the magic, then the entry count. Each entry is 32 bytes: a UUID,
            // h and v, all as big-endian longs.
            require(data.size >= 8 && String(data, 0, 4) == "MPH1") { "not a hash index" }
            bb.position(4)
            val total = bb.int
            val ps = IntArray(total)
            val hs = LongArray(total)
            val vs = LongArray(total)
            var k = 0
            repeat(total) {
                // UUID.toString gives lowercase hyphenated form, which catalog ids must match to
                // be kept.
                val id = UUID(bb.long, bb.long)
                val h = bb.long
                val v = bb.long
                // Entries whose id is not in the catalog are skipped.
                catalog.indexOfId(id.toString())?.let { ix ->
                    ps[k] = ix; hs[k] = h; vs[k] = v; k++
                }
            }
            // Trimmed to the k entries that matched the catalog.
            return HashIndex(ps.copyOf(k), hs.copyOf(k), vs.copyOf(k))
        }
    }
}
