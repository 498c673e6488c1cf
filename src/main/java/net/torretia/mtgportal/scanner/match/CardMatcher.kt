package net.torretia.mtgportal.scanner.match

import kotlin.math.max

import net.torretia.mtgportal.scanner.MatchSource
import net.torretia.mtgportal.scanner.catalog.CatalogIndex
import net.torretia.mtgportal.scanner.catalog.NameNormalizer
import net.torretia.mtgportal.scanner.catalog.Printing
import net.torretia.mtgportal.scanner.hash.CardHash
import net.torretia.mtgportal.scanner.hash.HashIndex
import net.torretia.mtgportal.scanner.ocr.CardReading

/**
 * Picks catalog printings from a [CardReading] (and optionally a [CardHash]).
 *
 * Strategies are tried in order: set code + collector number, name + number,
 * name alone (with an artwork tie-break when a hash is available), and
 * artwork alone. Among printings of the same name, main sets rank before
 * side sets (promo, token, etc.) and newer releases before older ones.
 */
class CardMatcher(private val index: CatalogIndex, private val hashes: HashIndex? = null) {

    // ── display scope ─────────────────────────────────────────────────────
    /** Active set restriction: the allowed set codes and the name index cut down to them. */
    private class Scope(
        val sets: Set<String>,
        val byName: Map<String, IntArray>,
    )

    /**
     * restrictTo swaps in a whole Scope, so the set list and its cut-down name index are replaced
     * together.
     */
    @Volatile private var scope: Scope? = null

    /** Limit matching to [sets]; when none of them is a known set the
     *  restriction is lifted. */
    fun restrictTo(sets: Set<String>) {
        // Codes are lowercased and unknown ones dropped. An empty result becomes null, which lifts
        // the restriction.
        val s = sets.map(String::lowercase).filter(index::hasSet).toSet().takeIf { it.isNotEmpty() }
        scope = s?.let { realSets ->
            Scope(realSets, index.byName.mapNotNull { (join, printings) ->
                val inScope = printings.filter { index.setOf(it) in realSets }
                // Names with no in-scope printing are left out, so bestNames never resolves to
                // them.
                inScope.takeIf { it.isNotEmpty() }?.let { join to it.toIntArray() }
            }.toMap())
        }
    }

    private fun names(): Map<String, IntArray> = scope?.byName ?: index.byName
    private fun inScope(set: String): Boolean = scope?.sets?.contains(set) ?: true

    /** Set types treated as "side sets" while no scope is set. */
    private companion object {
        val SIDE_SET_TYPES = setOf(
            "memorabilia", "promo", "token", "funny", "minigame", "alchemy",
            "vanguard", "treasure_chest",
        )
    }

    /**
     * Side sets are demoted only while no scope is set. Once sets are chosen, every chosen set
     * ranks alike.
     */
    private fun isSide(set: String): Boolean =
        scope == null && index.sets[set]?.setType in SIDE_SET_TYPES

    // ── main entry ────────────────────────────────────────────────────────

    fun match(r: CardReading, hash: CardHash? = null): Match? =
        bySetAndNumber(r)
            ?: byNameAndNumber(r, hash)
            ?: byName(r, hash)                       // hash-guided name ranking inside
            ?: byArtwork(hash)

    /** All printings the catalog knows for this exact name and, for a split
     *  name joined with " // ", for its front face, sorted like the picker
     *  offer list. */
    fun printingsOf(name: String): List<Printing> {
        val face = name.substringBefore(" // ")
        // Without " // ", face equals name and the same ids appear twice. distinctBy after sorting
        // removes the repeats.
        val ids = (index.byName[NameNormalizer.normalize(name)] ?: intArrayOf()) +
            (index.byName[NameNormalizer.normalize(face)] ?: intArrayOf())
        return ids.map(index::printing).sortedWith(offerOrder).distinctBy { it.i }
    }

    /** Catalog-wide name search for manual lookup: prefix matches rank above
     *  substring, substring above light fuzzy — abbreviations and typos still
     *  land in the right basket. */
    fun search(query: String, limit: Int = 10): List<List<Printing>> {
        val q = NameNormalizer.normalize(query)
        // A 0- or 1-char query would prefix-match most of the catalog.
        if (q.length < 2) return emptyList()
        val scoped = scope?.byName
        return index.byName.keys
            .mapNotNull { k ->
                val score = when {
                    // Within a tier, shorter keys score higher. A 12-char prefix hit scores 2.988
                    // and a 20-char one scores 2.98. Tiers cannot overlap while keys stay under
                    // 1000 chars.
                    k.startsWith(q) -> 3f - k.length / 1000f
                    k.contains(q) -> 2f - k.length / 1000f
                    q.length >= 4 && kotlin.math.abs(k.length - q.length) <= 2 -> {
                        val d = NameNormalizer.levenshtein(q, k)
                        // Allowed edits are max(1, q.length / 4), so an 8-char query tolerates 2.
                        // Each edit costs 0.1, keeping fuzzy scores below 1.
                        if (d > maxOf(1, q.length / 4)) return@mapNotNull null
                        1f - d / 10f
                    }
                    else -> return@mapNotNull null
                }
                // In-scope names rank first.
                k to (score + if (scoped?.containsKey(k) == true) 10f else 0f)
            }
            // Best score first.
            .sortedByDescending { it.second }
            .take(limit)
            .map { (k, _) -> index.byName.getValue(k).map(index::printing).sortedWith(offerOrder).distinctBy { it.i } }
    }

    /**
     * releasedAt is compared as a string. Unknown sets get "", which sorts after every non-empty
     * date in this descending order.
     */
    private val offerOrder: Comparator<Printing> =
        compareBy<Printing> { if (inScope(it.setCode)) 0 else 1 }
            .thenBy { if (isSide(it.setCode)) 1 else 0 }
            .thenByDescending { index.sets[it.setCode]?.releasedAt ?: "" }

    // ── strategies ────────────────────────────────────────────────────────

    private fun bySetAndNumber(r: CardReading): Match? {
        val setGuess = r.setCode ?: return null
        // OCR confuses glyphs inside a set code (0/o, 1/i/l, 5/s, 8/b), so
        // every plausible reading of the code is tried.
        //
        // The printed name, when read, is only a sanity check: if the
        // catalog name is nowhere near it, the (set, number) pair hit the
        // wrong printing, so skip it and let the cascade recover.
        for (set in setVariants(setGuess).filter(::inScope)) {
            for (cn in r.numbers) {
                // The first catalog hit wins, trying set variants in setVariants order and numbers
                // in read order.
                val p = index.find(set, cn.number) ?: continue
                val nameConfidence = r.name?.let { nameSimilarity(it, p.name) }
                // A name below 0.4 similarity rejects this printing. No name read, or 0.4..0.7,
                // gives 0.9; 0.7 or more gives 0.98.
                if (nameConfidence != null && nameConfidence < 0.4f) continue
                val confidence = if (nameConfidence != null && nameConfidence >= 0.7f)
                    0.98f else 0.9f
                return Match(p, confidence, MatchSource.OCR_SET_NUMBER)
            }
        }
        return null
    }

    /** Plausible readings of an OCR'd set code, swapping glyphs OCR commonly
     *  confuses (0/o, 1/i/l, 5/s, 8/b), limited to codes the catalog knows.
     *  The collector number is never varied. */
    internal fun setVariants(code: String): List<String> {
        val subs = mapOf('0' to "o", 'o' to "0", '1' to "il", 'i' to "1", 'l' to "1",
            '5' to "s", 's' to "5", '8' to "b", 'b' to "8")
        var variants = listOf("")
        for (ch in code.lowercase()) {
            // Note 'l' maps only to "1", while '1' maps to both "i" and "l".
            val opts = listOf(ch) + subs[ch].orEmpty().toList()   // real char first
            variants = variants.flatMap { v -> opts.map { v + it } }
            // The cap is applied after each character, so later characters only extend the first
            // 32 combinations. For example, "1il1" has 3·2·2·3 = 36 readings and only 32 are kept.
            // The unchanged spelling always stays first.
            if (variants.size > 32) variants = variants.take(32)
        }
        // Real code first, so the common (unambiguous) path stays a single try.
        return (listOf(code.lowercase()) + variants).distinct().filter(index::hasSet)
    }

    private fun byNameAndNumber(r: CardReading, hash: CardHash?): Match? {
        if (r.numbers.isEmpty()) return null
        val hit = bestNames(r.name ?: return null) ?: return null
        val (nameKeys, score) = hit
        val printings = nameKeys.map(index::printing)

        for (cn in r.numbers) {
            // Printings of this name carrying the read collector number.
            val numberHits = printings.filter { it.collectorNumber.equals(cn.number, true) }
                // A read total may exceed the set's card count by at most 10.
                .filter { if (cn.total != null) (index.sets[it.setCode]?.let { s -> cn.total <= s.cardCount + 10 } ?: true) else true }
                // Closest card count to the read total first.
                .sortedBy { p -> if (cn.total == null) 0 else (index.sets[p.setCode]?.let { kotlin.math.abs(it.cardCount - cn.total) } ?: Int.MAX_VALUE) }
            if (numberHits.isNotEmpty()) {
                // Several printings share the number: let the artwork hash order them.
                val ordered = if (numberHits.size > 1 && hash != null)
                    rankByArtwork(numberHits, hash) else numberHits
                // Confidence is scaled by the name score. A single hit with score 0.9 gives 0.765.
                val conf = if (numberHits.size == 1) 0.85f else 0.6f    // several variants → ask
                val match = ordered.first()
                // The other printings of the same name are offered as alternatives.
                val alts = (ordered.drop(1) + printings.filter { it !in numberHits }).take(12)
                return Match(match, conf * score, MatchSource.OCR_NAME, alts)
            }
            // Only the total ruled the number hits out: if a total was read and
            // exactly one printing carries this number, take it with medium
            // confidence.
            val sameNumber = printings.filter { it.collectorNumber.equals(cn.number, true) }
            // Reaching here with a non-empty sameNumber means the total filter removed every hit.
            if (cn.total != null && sameNumber.size == 1) {
                val sole = sameNumber.single()
                // For example, a name score of 0.8 gives 0.56.
                val conf = score * 0.7f
                val alts = printings.filter { it !in sameNumber }.take(12)
                return Match(sole, conf, MatchSource.OCR_NAME, alts)
            }
        }
        return null
    }

    private fun byName(r: CardReading, hash: CardHash?): Match? {
        val hit = bestNames(r.name ?: return null) ?: return null
        val (nameKeys, score) = hit
        // Multi-printing cards (basics, promos): pick by artwork if we have
        // a hash, else fall through to the ranking below.
        if (hash != null && hashes != null) {
            // Returns null when no printing lies within MATCH, falling through to the ranking.
            byNameAndArtwork(nameKeys.map(index::printing), score, hash)?.let { return it }
        }
        // Within one year, the earliest release comes first, because releasedAt ascends here.
        val ranked = nameKeys.map(index::printing).sortedWith(
            compareBy<Printing> { if (isSide(it.setCode)) 1 else 0 }   // real sets first
                .thenByDescending { index.sets[it.setCode]?.year ?: 0 }   // newest year first
                .thenBy { index.sets[it.setCode]?.releasedAt ?: "" }
                .thenBy { index.sets[it.setCode]?.name?.length ?: 0 }  // shorter set name first
        )
        // With a read year, pick the first ranked printing from that year or earlier.
        val pick = r.year?.let { y -> ranked.firstOrNull { (index.sets[it.setCode]?.year ?: 0) <= y } }
            ?: ranked.first()
        val yearHits = r.year?.let { y -> ranked.filter { !isSide(it.setCode) && index.sets[it.setCode]?.year == y } } ?: ranked.filterNot { isSide(it.setCode) }
        // Higher confidence only when the pick is the single main-set printing
        // (of the read year, if any).
        val conf = (when {
            // 0.75 applies only when exactly one main-set printing qualifies and it is the pick.
            yearHits.size == 1 && yearHits[0] == pick -> 0.75f
            r.year != null -> 0.55f
            else -> 0.5f
        }) * score
        val alts = ranked.filterNot { it == pick }.take(12)
        return Match(pick, conf, MatchSource.OCR_NAME, alts)
    }

    /** Pick among same-name printings by artwork distance: nothing beyond
     *  [HashThresholds.MATCH], higher confidence within [HashThresholds.ACCEPT]. */
    private fun byNameAndArtwork(printings: List<Printing>, sim: Float, hash: CardHash): Match? {
        val h = hashes ?: return null
        // Printings without a stored hash get no distance. They are left out of scored and
        // appended after the scored ones in the alternatives.
        val scored = printings.mapNotNull { p -> h.distance(hash, p.i)?.let { p to it } }.sortedBy { it.second }
        val best = scored.firstOrNull() ?: return null
        if (best.second > HashThresholds.MATCH) return null
        val conf = (if (best.second <= HashThresholds.ACCEPT) 0.85f else 0.65f) * sim
        return Match(best.first, conf, MatchSource.HASH, (scored.drop(1).map { it.first } + printings.filter { p -> scored.none { it.first == p } }).take(12))
    }

    /** Order printings by artwork distance (used as the [byNameAndNumber] tie-break). */
    private fun rankByArtwork(ps: List<Printing>, hash: CardHash): List<Printing> {
        val h = hashes ?: return ps
        // Printings with no distance sort last.
        return ps.sortedBy { h.distance(hash, it.i) ?: Int.MAX_VALUE }
    }

    private fun byArtwork(hash: CardHash?): Match? {
        val h = hashes ?: return null
        if (hash == null) return null
        // Only in-scope printings; side-set printings only when they are Art
        // Series cards.
        val all = h.nearest(hash, 60) { i -> val s = index.setOf(i); inScope(s) && (!isSide(s) || index.isArtSeries(i)) }
        // Judge the best hit against the nearest hit of a DIFFERENT card name,
        // so other printings of the same card don't make it look ambiguous.
        val top = all.firstOrNull() ?: return null
        val bestName = index.printing(top.printing).name
        // If all 60 neighbours share the top name, the runner-up is Int.MAX_VALUE and the gap test
        // below always passes.
        val runner = all.firstOrNull { index.printing(it.printing).name != bestName }?.distance ?: Int.MAX_VALUE
        // Accept only a close best hit that leads the other names by a clear
        // gap; its offers are the same card's other printings.
        if (top.distance <= HashThresholds.MATCH && runner - top.distance >= HashThresholds.GAP) {
            val same = all.filter { index.printing(it.printing).name == bestName }
            val conf = if (top.distance <= HashThresholds.ACCEPT) 0.8f else 0.55f
            // same.first() is always top, because `all` keeps its order and top carries bestName.
            return Match(index.printing(same.first().printing), conf, MatchSource.HASH,
                same.drop(1).map { index.printing(it.printing) }.take(12))
        }
        return null
    }

    // ── shared name-resolution helper ─────────────────────────────────────

    /** Artwork distance limits: MATCH is the loosest accepted distance, ACCEPT
     *  earns higher confidence, GAP is the lead needed over a different card. */
    object HashThresholds { const val ACCEPT = 24; const val MATCH = 30; const val GAP = 8 }

    /** Best catalog-name match for an OCR'd title, as ALL printings sharing
     *  that name, plus a confidence score (0..1). The same printed name is
     *  often shared across printings (countless basics, every Sakura-Tribe
     *  Elder, every "Lightning Bolt" reprint) so collapsing
     *  on a single Printing here would hide the rest from disambiguation.
     *  Null when the title doesn't look like a card name at all (too short,
     *  too garbled, mostly upper case). */
    internal fun bestNames(title: String): Pair<IntArray, Float>? {
        if (shouting(title)) return null
        // OCR sometimes prefixes the real title with a stray glyph. Try both:
        // the title as-is AND the text after a leading single-character token.
        // Whichever normalizes to a catalog key at low edit distance wins.
        val raw = title.trim()
        // Candidates under 3 chars are discarded, and duplicates are removed so the pool is
        // scanned once per distinct text.
        val candidates = buildList {
            add(NameNormalizer.normalize(title))
            // Drops one leading non-space character followed by whitespace; "x Lightning Bolt"
            // becomes "Lightning Bolt".
            Regex("^\\S\\s+(.+)$").matchEntire(raw)?.groupValues?.get(1)
                ?.let { add(NameNormalizer.normalize(it)) }
        }.filter { it.length >= 3 }.distinct()
        val pool = names()
        var best: Pair<String, Float>? = null
        for (n in candidates) {
            for ((join, _) in pool) {
                // A length gap over 3 already forces more than 3 edits, so levenshtein is skipped.
                if (kotlin.math.abs(join.length - n.length) > 3) continue
                val dist = NameNormalizer.levenshtein(n, join)
                // Candidates of 6 chars or fewer allow only one edit.
                if (n.length <= 6 && dist > 1) continue
                // Two 10-char strings 2 edits apart give 0.8. Only a strictly better score
                // replaces best, so the earliest key in pool order wins ties.
                val sim = 1f - dist.toFloat() / max(n.length, join.length)
                if (best == null || sim > best.second) best = join to sim
            }
        }
        val hit = best ?: return null
        val (join, score) = hit
        // With 10-char strings, 4 edits (0.6) pass and 5 edits (0.5) fail.
        if (score < 0.6f) return null
        return pool.getValue(join) to score
    }

    private fun shouting(title: String): Boolean {
        val letters = title.filter(Char::isLetter)
        // More than 60% upper case among at least 4 letters; "BOLT" counts, "Bolt" does not.
        // Titles with under 4 letters never count.
        return letters.length >= 4 && letters.count(Char::isUpperCase) > letters.length * 0.6
    }

    /** Edit-distance similarity (0..1) between a printed title and a catalog name,
     *  checking each part of a "Front // Back" name separately. */
    private fun nameSimilarity(title: String, catalogName: String): Float {
        fun sim(seen: String, truth: String): Float {
            val a = NameNormalizer.normalize(seen); val b = NameNormalizer.normalize(truth)
            // max(..., 1) keeps two empty strings from dividing by zero.
            return 1f - NameNormalizer.levenshtein(a, b).toFloat() / max(a.length, max(b.length, 1))
        }
        // The full name is compared along with each side of "//", and the best similarity is kept.
        val parts = listOf(catalogName) + if ("//" in catalogName) catalogName.split("//") else emptyList()
        return parts.drop(1).fold(sim(title, parts.first())) { acc, p -> max(acc, sim(title, p)) }
    }
}
