/*
 * Drives the binders and lists screens and checks each step in portal.store as well as on screen.
 * Each test launches connected, opens a destination from the More sheet with more(), then
 * alternates actions with waitFor. The app sends its changes to the portal asynchronously, so a
 * check on the store holds only once the request has arrived.
 */
package net.torretia.mtgportal

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.swipeLeft
import org.junit.Test

/** Job 8: binders and lists, and a binder's own view. */
class BindersTest : AppTest() {
    @Test
    fun bindersAreListedCreatedRenamedAnnotatedAndDeleted() {
        launch()
        more(R.string.nav_binders)
        waitForText(str(R.string.binders_cards, "11")) // the Trade binder's copies
        tap("+")
        type("Foils")
        tapLast(str(R.string.decks_new_ok))
        waitFor { portal.store.binders.values.any { it.name == "Foils" && it.type == "binder" } }
        // A long press opens the rename form. The field is found by its current text, Foils, and
        // choosing Lists turns the binder into a list. The next wait checks both the new name and
        // the new type.
        gesture("Foils") { longClick() }
        type("Foil list", "Foils")
        tapLast(str(R.string.nav_lists))
        tapLast(str(R.string.binders_rename_ok))
        waitFor { portal.store.binders.values.any { it.name == "Foil list" && it.type == "list" } }
        tap("Vintage")
        waitForText("Power and duals")
        tap(str(R.string.binder_note_edit))
        type("Power only", "Power and duals")
        tapLast(str(R.string.binder_note_save))
        waitFor { portal.store.binders.values.first { it.name == "Vintage" }.note == "Power only" }
        tap(str(R.string.binder_back))
        waitForText("Trade binder")
        more(R.string.nav_lists)
        gesture("Foil list") { swipeLeft() }
        waitFor { portal.store.binders.values.none { it.name == "Foil list" } }
    }

    @Test
    fun binderViewsShowNoBinderAndFollowAMoveThatEmptiesThem() {
        launch()
        more(R.string.nav_binders)
        // The no-binder view must show Consider while Black Lotus disappears, so the view holds
        // only the copies it should.
        tap(str(R.string.binder_none))
        waitForText("Consider")
        waitFor { !shown("Black Lotus") }
        tap(str(R.string.binder_back))
        waitForText("Trade binder")
        more(R.string.nav_lists)
        tap("Want to sell")
        gesture("Arlinn, the Pack's Hope") { longClick() }
        tap(str(R.string.detail_move))
        tapLast("Trade binder")
        // The list is empty now: the view follows the cards into the Trade binder.
        waitFor { shown("Delver of Secrets") && !shown("Want to sell") }
    }
}
