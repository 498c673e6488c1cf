package net.torretia.mtgportal.core.model

/** Looks up the flag for a language code; empty when unknown. */
object Language {
    private val FLAG = mapOf(
        "en" to "🇬🇧",
        "de" to "🇩🇪",
        "fr" to "🇫🇷",
        "it" to "🇮🇹",
        "es" to "🇪🇸",
        "pt" to "🇵🇹",
        "ja" to "🇯🇵",
        "ko" to "🇰🇷",
        "ru" to "🇷🇺",
        "zhs" to "🇨🇳",
        "zht" to "🇹🇼",
    )

    fun flag(lang: String?): String = FLAG[lang?.lowercase().orEmpty()].orEmpty()
}
