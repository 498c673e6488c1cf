package net.torretia.mtgportal.feature.editions

/**
 * The set types to show; mode "collectable" by default.
 * Stored as "mode|type1,type2" with the types sorted.
 */
data class TypeFilter(val mode: String = "collectable", val types: Set<String> = emptySet()) {
    /**
     * Sorting makes equal sets encode identically, e.g. {"b","a"} gives "custom|a,b".
     */
    fun encode(): String = mode + "|" + types.sorted().joinToString(",")
    companion object {
        fun decode(s: String?): TypeFilter {
            val (mode, csv) = (s ?: "").split('|', limit = 2).let { it[0] to if (it.size > 1) it[1] else "" }
            // Null, blank or unknown modes fall back to the default, dropping any types.
            if (mode !in setOf("collectable", "all", "custom")) return TypeFilter()
            return TypeFilter(mode, csv.split(',').filter { it.isNotEmpty() }.toSet())
        }
    }
}
