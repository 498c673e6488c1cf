package net.torretia.mtgportal.core.model

/** Looks up the flag for a language code; empty when unknown. */
object Language {
    private val FLAG = mapOf(
        "" to "",
        "" to "",
        "" to "",
        "" to "",
        "" to "",
        "" to "",
        "" to "",
        "" to "",
        "" to "",
        "" to "",
        "" to "",
    )

    fun flag(lang: String?): String = FLAG[lang?.lowercase().orEmpty()].orEmpty()
}
