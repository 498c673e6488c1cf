package net.torretia.mtgportal.core.model

/**
 * The default is a normal price. Any finish other than "normal" uses the foil price
 * when one is available.
 */
object Pricing {
    fun isFoil(foil: String?): Boolean =
        !foil.isNullOrEmpty() && !foil.equals("normal", ignoreCase = true)

    fun marketPrice(foil: String?, priceEur: Double?, priceEurFoil: Double?): Double? {
        return if (isFoil(foil) && priceEurFoil != null) priceEurFoil else priceEur
    }
}
