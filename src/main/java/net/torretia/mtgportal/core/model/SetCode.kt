package net.torretia.mtgportal.core.model

/**
 * Set-code normalization: [key] gives the trimmed lowercase form for lookups,
 * [display] the trimmed uppercase form for showing.
 */
object SetCode {
    fun key(code: String?): String = code.orEmpty().trim().lowercase()
    fun display(code: String?): String = code.orEmpty().trim().uppercase()
}
