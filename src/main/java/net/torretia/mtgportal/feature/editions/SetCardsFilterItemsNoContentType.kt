package net.torretia.mtgportal.feature.editions

/** Default content-type lambda for a row `items` call: every item gets a null content type. */
internal object SetCardsFilterItemsNoContentType : (Any) -> Any? {
    /**
     * The item is never read; all items share a null type.
     */
    override fun invoke(item: Any) = null
}
