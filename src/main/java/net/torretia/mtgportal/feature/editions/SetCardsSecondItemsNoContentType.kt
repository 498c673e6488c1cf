package net.torretia.mtgportal.feature.editions

/** Default content-type lambda for a list `items` call: every item gets a null content type. */
internal object SetCardsSecondItemsNoContentType : (Any) -> Any? {
    /**
     * The argument is unused; every item maps to a null type.
     */
    override fun invoke(item: Any) = null
}
