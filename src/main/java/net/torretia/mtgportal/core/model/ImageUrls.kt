/*
 * Builds card, set-icon and mana-symbol URLs, either under the portal's /img paths or on Scryfall
 * hosts, depending on the mirror flag set at construction.
 */
package net.torretia.mtgportal.core.model

/**
 * Builds card, set-icon and mana-symbol image URLs. In mirror mode they point at the
 * portal's `/img/...` paths; otherwise they go straight to Scryfall.
 */
class ImageUrls(portalBaseUrl: String, private val mirror: Boolean) {

    enum class Size(val path: String) { SMALL("small"), NORMAL("normal"), ART_CROP("art_crop") }

    enum class Face(val path: String) { FRONT("front"), BACK("back") }

    /**
     * Trimming trailing slashes keeps a double slash out of the joined "/img" paths.
     */
    private val portal = portalBaseUrl.trimEnd('/')
    private val cardBase = if (mirror) "$portal/img/cards" else SCRYFALL_CARDS

    fun card(id: String?, size: Size, face: Face = Face.FRONT, hasBack: Boolean = false, noImage: Boolean = false): String? {
        // Card paths are split by the id's first two characters, so an id shorter than two cannot
        // form a URL.
        if (noImage || id.isNullOrEmpty() || id.length < 2) return null
        if (face == Face.BACK && !hasBack) return null
        // For example, id "ab12" at NORMAL size, front face, gives
        // ".../normal/front/a/b/ab12.jpg".
        return "$cardBase/${size.path}/${face.path}/${id[0]}/${id[1]}/$id.jpg"
    }

    fun setIcon(iconSvgUri: String?): String? {
        if (iconSvgUri.isNullOrEmpty()) return null
        if (!mirror) return iconSvgUri
        // Only the file name is kept, so ".../sets/abc.svg?1234" yields "abc.svg".
        val file = iconSvgUri.substringAfterLast('/').substringBefore('?')
        return "$portal/img/sets/$file"
    }

    fun manaSymbol(token: String): String {
        // A hybrid token "w/u" becomes "WU".
        val code = token.uppercase().replace("/", "")
        return if (mirror) "$portal/img/symbols/$code.svg"
        else "$SCRYFALL_SYMBOLS/$code.svg"
    }

    companion object {
        const val SCRYFALL_CARDS = "https://cards.scryfall.io"
        const val SCRYFALL_SYMBOLS = "https://svgs.scryfall.io/card-symbols"
    }
}
