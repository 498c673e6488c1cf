package net.torretia.mtgportal.scanner.catalog

import org.json.JSONObject

/** In-memory card catalog: parallel per-printing arrays plus lookup maps by set/number, name and id. */
class CatalogIndex private constructor(
    private val setCodes: Array<String>,
    private val numbers: Array<String>,
    private val names: Array<String>,
    private val ids: Array<String>,
    private val flags: IntArray,
    val sets: Map<String, CatalogSet>,
) {

    val size: Int get() = setCodes.size

    /**
     * Bit 0 of flags gives the boolean field. Finishes and the art-series bit are decoded from the
     * same int.
     */
    fun printing(i: Int) = Printing(
        i,
        setCodes[i],
        numbers[i],
        names[i],
        ids[i],
        flags[i] and 1 != 0,
        Printing.finishes(flags[i]),
        isArtSeries(i),
    )

    /** True if entry [i] carries the art-series flag (`0x20`). */
    fun isArtSeries(i: Int) = flags[i] and 0x20 != 0

    /** Set code of index entry [i] (avoids building a whole [Printing]). */
    fun setOf(i: Int) = setCodes[i]

    /**
     * Lookup ignores case in both set code and number, because keys are lowercased before storing
     * and before lookup.
     */
    fun find(setCode: String, number: String): Printing? =
        byKey[key(setCode, number)]?.let { printing(it) }

    /** Index entries by NORMALISED card name; names containing "//" are also indexed by each part. */
    val byName: Map<String, IntArray> =
        HashMap<String, MutableList<Int>>().also { m ->
            for (i in names.indices) {
                val name = names[i]
                m.getOrPut(NameNormalizer.normalize(name)) { ArrayList() }.add(i)
                // A split name such as "Fire // Ice" is reachable under the full name and under
                // each half; halves that normalise to empty are skipped.
                if (name.contains("//")) {
                    for (part in name.split("//")) {
                        val partName = NameNormalizer.normalize(part)
                        // If a part normalises to the same key as the full name, entry i is added
                        // twice to one list; the distinct() call at the end removes such repeats.
                        if (partName.isNotEmpty()) m.getOrPut(partName) { ArrayList() }.add(i)
                    }
                }
            }
        }.mapValues { it.value.distinct().toIntArray() }

    fun hasSet(code: String) = sets.containsKey(code)

    /** Index of the card with [id] in the catalog, or null if absent. Built lazily on first use. */
    private val byId: HashMap<String, Int> by lazy {
        // If two entries share an id, the later index wins.
        HashMap<String, Int>(ids.size shl 1).also { m -> for (i in ids.indices) m[ids[i]] = i }
    }

    fun indexOfId(id: String): Int? = byId[id]

    /**
     * Built eagerly in the constructor. When two printings share a set code and number, ignoring
     * case, the later index wins.
     */
    private val byKey: HashMap<String, Int> = HashMap<String, Int>(setCodes.size shl 1).also { m ->
        for (i in setCodes.indices) m[key(setCodes[i], numbers[i])] = i
    }

    companion object {
        /**
         * For example, ("M21", "12a") gives "m21|12a".
         */
        private fun key(set: String, number: String) =
            "${set.lowercase()}|${number.lowercase()}"

        fun parse(json: String): CatalogIndex {
            val root = JSONObject(json)

            val setsObj = root.getJSONArray("sets")
            val sets = HashMap<String, CatalogSet>(setsObj.length())
            for (i in 0 until setsObj.length()) {
                val setRow = setsObj.getJSONArray(i) // [code, name, released_at, card_count, set_type]
                // A repeated set code replaces the earlier row.
                sets[setRow.getString(0)] = CatalogSet(
                    code = setRow.getString(0),
                    name = setRow.getString(1),
                    releasedAt = setRow.getString(2),
                    cardCount = setRow.optInt(3),
                    setType = setRow.optString(4),
                )
            }

            val cardsObj = root.getJSONArray("cards")
            val n = cardsObj.length()
            // De-dupe the set-code strings: reuse one canonical instance per code
            // across all cards of that set.
            val codeCache = HashMap<String, String>()
            val setCodes = Array(n) { "" }
            val numbers = Array(n) { "" }
            val names = Array(n) { "" }
            val ids = Array(n) { "" }
            val flags = IntArray(n)
            for (i in 0 until n) {
                val cardRow = cardsObj.getJSONArray(i) // [set, number, name, id, flags]
                val code = cardRow.getString(0)
                setCodes[i] = codeCache.getOrPut(code) { code }
                numbers[i] = cardRow.getString(1)
                names[i] = cardRow.getString(2)
                ids[i] = cardRow.getString(3)
                // A missing flags column reads as 0, so every flag bit is false.
                flags[i] = cardRow.optInt(4)
            }

            return CatalogIndex(setCodes, numbers, names, ids, flags, sets)
        }
    }
}
