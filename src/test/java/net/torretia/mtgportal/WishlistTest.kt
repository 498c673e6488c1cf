/*
 * Tests the wishlist screen against the wishlist entries in the portal's store. openWishlist
 * launches the app and waits for "Gaea's Cradle" before any step is taken. Edits made on screen
 * are checked by waiting for portal.store.wishlist, which is keyed by lower-case name, to change.
 * Other checks read the started intent, the clipboard, or the result count.
 */
package net.torretia.mtgportal

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performImeAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 11: the wishlist. */
class WishlistTest : AppTest() {
    private fun openWishlist() {
        launch()
        tap(str(R.string.nav_wishlist))
        waitForText("Gaea's Cradle")
    }

    @Test
    fun wishlistAddsACardByName() {
        openWishlist()
        // An empty name is refused: the button waits for one.
        assertTrue(compose.onAllNodes(hasText(str(R.string.wl_add), substring = true) and isEnabled()).fetchSemanticsNodes().isEmpty())
        type("Sol Ring", str(R.string.wl_add_name))
        tap(str(R.string.wl_add))
        // The portal stores the new entry under its lower-case name.
        waitFor { "sol ring" in portal.store.wishlist }
        assertEquals(true, container.wishlist.contains("Sol Ring"))
    }

    @Test
    fun wishlistSearchesFiltersAndSorts() {
        openWishlist()
        waitForText(str(R.string.wl_targets_met))
        // The plural quantity is always 3, the full list size, so only the first argument, the
        // number shown, differs between calls.
        fun count(shown: Int) = app.resources.getQuantityString(R.plurals.wl_result_count, 3, shown, 3)
        type("Cradle")
        // Searching "Cradle" leaves 1 of the 3 entries.
        waitForText(count(1))
        waitForText("Gaea's Cradle")
        type("")
        // Once the search is cleared, the target state filter keeps 2 of the 3 and drops Gaea's
        // Cradle.
        tap(str(R.string.wl_state_target))
        waitForText(count(2))
        waitFor { !shown("Gaea's Cradle") }
        tap(str(R.string.wl_state_all))
        tap(str(R.string.wl_sort_default))
        tap(str(R.string.wl_sort_name))
        // The chosen sort is saved in settings under the key "wishlist".
        waitFor { container.settings.sortFor("wishlist") == "name" }
    }

    @Test
    fun wishlistEditsRemovesExportsAndLinks() {
        openWishlist()
        fun cradle() = portal.store.wishlist["gaea's cradle"]
        tap(str(R.string.wl_edit))
        type("700", "800.00")
        // The IME action on the field now showing "700" commits it, and the portal then stores a
        // target of 700.0.
        compose.onAllNodes(hasSetTextAction() and hasText("700"))[0].performImeAction()
        waitFor { cradle()?.targetEur == 700.0 }
        tap(str(R.string.wl_prio_0))
        waitFor { cradle()?.priority == 0 }
        // The condition chip "Near Mint" is stored as "near_mint".
        tap("Near Mint", exact = true)
        waitFor { cradle()?.minCondition == "near_mint" }
        type("first print", "any print")
        compose.onAllNodes(hasSetTextAction() and hasText("first print"))[0].performImeAction()
        waitFor { cradle()?.note == "first print" }
        tap(str(R.string.cardmarket))
        // The Cardmarket link opens an intent whose data names the card.
        assertTrue(nextStarted()?.data.toString().contains("Gaea"))
        tap(str(R.string.wl_export))
        waitForText(str(R.string.wl_export_copied))
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        assertTrue(clip!!.getItemAt(0).text.contains("Gaea's Cradle"))
        tap(str(R.string.wl_remove))
        waitFor { cradle() == null }
        // Removing the entry leaves 2 of 2.
        waitForText(app.resources.getQuantityString(R.plurals.wl_result_count, 2, 2, 2))
    }
}
