package net.torretia.mtgportal

import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 11: the wishlist. */
class WishlistTest : AppTest() {
    @Test
    fun wishlistAddsACardByName() {
        launch()
        tap(str(R.string.nav_wishlist))
        waitForText("Gaea's Cradle")
        type("Sol Ring", str(R.string.wl_add_name))
        tap(str(R.string.wl_add))
        waitFor { "sol ring" in portal.store.wishlist }
        assertEquals(true, container.wishlist.contains("Sol Ring"))
    }
}
