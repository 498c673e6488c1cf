package net.torretia.mtgportal.feature.wishlist

// Default content type for list items: no type for any item.
object WishlistItemsDefault1 : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
