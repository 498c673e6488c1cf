package net.torretia.mtgportal.feature.wishlist

// Default content type for list items: no type for any item.
object WishlistItemsNoContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
