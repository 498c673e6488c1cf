package net.torretia.mtgportal.scanner

/** A card's market prices in EUR: the regular price and the foil price, either of which may be null. */
data class CardPrice(val eur: Double?, val eurFoil: Double?) {
    /** The price of the printing in the [foil] finish; falls back to the regular price when there is no foil price. */
    fun forFinish(foil: String): Double? =
        if (foil != "normal" && eurFoil != null) eurFoil else eur
}
