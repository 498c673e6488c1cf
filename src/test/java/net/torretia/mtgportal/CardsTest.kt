/*
 * Exercises the cards grid end to end: paging, search, filter, sort, random picks, selection and
 * the card detail sheet. Tests seed or read portal.store directly, launch the app, act through
 * AppTest helpers, then poll the store or the settings with waitFor. An assertion therefore holds
 * only once the app's request has reached the portal. The filter and sort buttons are found by
 * their position among clickable nodes, so reordering the header's controls breaks those steps.
 */
package net.torretia.mtgportal

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.swipeLeft
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.portal.PortalStore

/** Job 7: the cards grid, its selection and the other printings of a card. */
class CardsTest : AppTest() {
    @Test
    fun gridPagesOnScrollAndSearchesFiltersSortsAndShowsRandomPicks() {
        // 70 more cards than a page holds.
        repeat(70) { i ->
            val card = PortalStore.Card(
                "5e7a0000-0000-4000-9000-%012d".format(i), "lea", "${500 + i}", "Zz Paging %02d".format(i), "common", "", "Instant", "",
                false, listOf("nonfoil"), null, false, false, listOf(LocalDate.now() to 0.1), null,
            )
            // Each card gets a distinct id from i formatted with %012d. For example, i = 7 gives
            // id 5e7a0000-0000-4000-9000-000000000007, number 507 and name Zz Paging 07. The
            // shared Zz Paging prefix lets a single substring check cover all 70 cards.
            portal.store.cards += card
            // nextRow++ gives each copy a fresh row id, and one copy per card puts it in the
            // collection so the grid lists it.
            portal.store.rows += PortalStore.Row(portal.store.nextRow++, card, 1, "normal", "en", "near_mint", "", LocalDate.now(), "import")
        }
        portal.store.config = portal.store.config.copy(randomEnabled = true, randomCount = 3)
        launch()
        waitForText(str(R.string.admin_random))
        // Scrolling to the last seeded card makes the grid load the next page, and waitForText
        // confirms that page arrived.
        scrollTo("Zz Paging 69")
        waitForText("Zz Paging 69")
        type("Lightning")
        waitFor { !shown("Zz Paging") && shown("Lightning Bolt") }
        // Clearing the search restores the full grid before the filter is tried.
        type("")
        compose.onAllNodes(hasClickAction())[1].performClick() // the filter button
        tap("Rare")
        waitFor { !shown("Zz Paging") && shown(str(R.string.cards_filter_reset)) }
        tapLast(str(R.string.cards_filter_reset))
        compose.onAllNodes(hasClickAction())[2].performClick() // the sort button
        tap(str(R.string.cards_sort_value_desc))
        // The check reads the sort saved for the cards screen, so it passes only once the choice
        // is stored and not merely shown.
        waitFor { container.settings.sortFor("cards") == "value-desc" }
    }

    @Test
    fun longPressSelectsSelectAllMatchingAndMoveToABinder() {
        launch()
        type("Lightning")
        waitFor { shown("Lightning Bolt") && !shown("Consider") }
        gesture("Lightning Bolt") { longClick() }
        tap(str(R.string.cards_select_all))
        // The move is offered once the selection of all three printings has arrived.
        waitForText(str(R.string.cards_selected, "3"))
        tap(str(R.string.detail_move))
        tap("Trade binder")
        // Every Lightning Bolt row must move, not only the one that was pressed, which proves
        // select-all took every match.
        waitFor { portal.store.rows.filter { it.card.name == "Lightning Bolt" }.all { it.binder == "Trade binder" } }
    }

    @Test
    fun otherPrintingsOfACardAreShown() {
        launch()
        type("Lightning")
        tap("Lightning Bolt")
        // Because && binds tighter than ||, this passes when Secret Lair Drop and Limited Edition
        // Alpha are both shown, or when Revised Edition alone is shown.
        waitFor { shown("Secret Lair Drop") && shown("Limited Edition Alpha") || shown("Revised Edition") }
    }

    @Test
    fun cardDetailFlipsWishesAddsAndRemovesACopyAndMovesIt() {
        launch()
        // delver() re-reads the store on each call, so every wait sees the latest rows.
        fun delver() = portal.store.rows.filter { it.card.name == "Delver of Secrets" }
        type("Delver")
        tap("Delver of Secrets")
        tap(str(R.string.detail_flip))
        waitFor { portal.requested.any { "/back/" in it } }
        tap("+1")
        // The copies go from three to four with +1 and back to three with −1. Both the store total
        // and the ×n label on screen must agree each time.
        waitFor { delver().sumOf { it.quantity } == 4 && shown("×4") }
        tap("−1")
        waitFor { delver().sumOf { it.quantity } == 3 && shown("×3") }
        tapLast(str(R.string.detail_wishlist))
        waitFor { "delver of secrets" in portal.store.wishlist }
        tap(str(R.string.detail_move))
        tapLast("Vintage")
        waitFor { delver().single().binder == "Vintage" }
        // The moved copy keeps what the sheet showed of it (its date added).
        waitForText("Vintage · " + str(R.string.detail_added, delver().single().added.toString()))
    }
}
