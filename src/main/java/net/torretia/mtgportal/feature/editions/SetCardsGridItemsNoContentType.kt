package net.torretia.mtgportal.feature.editions

/** Default content-type lambda for a grid `items` call: every item gets a null content type. */
internal object SetCardsGridItemsNoContentType : (Any) -> Any? {
    /**
     * The item is ignored, so every item reports the same null type.
     */
    override fun invoke(item: Any) = null
}
