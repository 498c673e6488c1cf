package net.torretia.mtgportal.feature.collection

/**
 * A CSV export handed to ManaBox but not yet confirmed, stored locally as a single
 * encoded string.
 */
data class PendingExport(val id: Long, val cards: Int, val fileName: String) {

    /** "id|count|name" */
    fun encode(): String = "$id|$cards|$fileName"

    companion object {
        fun decode(raw: String?): PendingExport? {
            // With limit 3, a '|' inside the file name stays part of the name.
            val p = raw?.split('|', limit = 3) ?: return null
            if (p.size != 3) return null
            // An unreadable id drops the record, while an unreadable count falls back to 0.
            return PendingExport(p[0].toLongOrNull() ?: return null, p[1].toIntOrNull() ?: 0, p[2])
        }
    }
}
