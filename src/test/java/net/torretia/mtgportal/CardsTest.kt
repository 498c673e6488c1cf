package net.torretia.mtgportal

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stub.portal.PortalStore

/** Job 7 (cards, card detail) and job 8 (binders and lists). */
class CardsTest : AppTest() {
    private fun longPress(text: String) {
        waitForText(text)
        compose.onAllNodes(hasText(text, substring = true) and hasClickAction())[0].performTouchInput { longClick() }
        compose.waitForIdle()
    }

    @Test
    fun gridPagesOnScrollAndSearchesFiltersSortsAndShowsRandomPicks() {
        // 70 more cards than a page holds.
        repeat(70) { i ->
            val card = PortalStore.Card(
                "5e7a0000-0000-4000-9000-%012d".format(i), "lea", "${500 + i}", "Zz Paging %02d".format(i), "common", "", "Instant", "",
                false, listOf("nonfoil"), null, false, false, listOf(LocalDate.now() to 0.1), null,
            )
            portal.store.cards += card
            portal.store.rows += PortalStore.Row(portal.store.nextRow++, card, 1, "normal", "en", "near_mint", "", LocalDate.now(), "import")
        }
        portal.store.config = portal.store.config.copy(randomEnabled = true, randomCount = 3)
        launch()
        waitForText(str(R.string.admin_random))
        scrollTo("Zz Paging 69")
        waitForText("Zz Paging 69")
        type("Lightning")
        waitFor { !shown("Zz Paging") && shown("Lightning Bolt") }
        type("")
        compose.onAllNodes(hasClickAction())[1].performClick() // the filter button
        tap("Rare")
        waitFor { !shown("Zz Paging") && shown(str(R.string.cards_filter_reset)) }
        tapLast(str(R.string.cards_filter_reset))
        compose.onAllNodes(hasClickAction())[2].performClick() // the sort button
        tap(str(R.string.cards_sort_value_desc))
        waitFor { container.settings.sortFor("cards") == "value-desc" }
    }

    @Test
    fun longPressSelectsSelectAllMatchingAndMoveToABinder() {
        launch()
        type("Lightning")
        longPress("Lightning Bolt")
        tap(str(R.string.cards_select_all))
        tap(str(R.string.detail_move))
        tap("Want to sell")
        waitFor { portal.store.rows.filter { it.card.name == "Lightning Bolt" }.all { it.binder == "Want to sell" } }
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("Want to sell") == true }
    }

    @Test
    fun cardDetailFlipsListsPrintingsWishesAndEditsCopies() {
        launch()
        tap("Delver of Secrets")
        tap(str(R.string.detail_flip))
        waitForText(str(R.string.detail_other_printings))
        tap("☆")
        waitFor { "delver of secrets" in portal.store.wishlist }
        val row = portal.store.rows.first { it.card.name == "Delver of Secrets" }
        tap("+1")
        waitFor { row.quantity == 4 }
        tap("−1")
        waitFor { row.quantity == 3 }
        tapLast(str(R.string.detail_move))
        tap("Vintage")
        waitFor { row.binder == "Vintage" }
    }

    @Test
    fun otherPrintingsOfACardAreShown() {
        launch()
        tap("450,00")
        waitForText("Revised Edition")
        assertTrue(shown("Secret Lair Drop"))
    }

    @Test
    fun binderViewWithBackAndNoBinderFollowsAMoveThatEmptiesIt() {
        launch()
        more(R.string.nav_binders)
        tap(str(R.string.binder_none))
        waitForText("Llanowar Elves")
        longPress("Llanowar Elves")
        tap(str(R.string.cards_select_all))
        tap(str(R.string.detail_move))
        tap("Trade binder")
        waitFor { portal.store.rows.none { it.binder == "" } }
        waitForText("Trade binder")
        tap(str(R.string.binder_back))
        waitForText(str(R.string.nav_binders))
    }

    @Test
    fun bindersAndListsCreateRenameDeleteAndNote() {
        launch()
        more(R.string.nav_binders)
        waitForText(str(R.string.binders_cards, "12"))
        compose.onAllNodes(hasClickAction() and !hasText("", substring = true))[0].performClick() // the add button
        type("Foils")
        tapLast(str(R.string.decks_new_ok))
        waitFor { "Foils" in portal.store.binders }
        longPress("Foils")
        type("Shiny")
        tap(str(R.string.nav_lists))
        tapLast(str(R.string.binders_rename_ok))
        waitFor { portal.store.binders["Shiny"]?.type == "list" }
        more(R.string.nav_lists)
        waitForText("Shiny")
        compose.onAllNodes(hasText("Shiny") and hasClickAction())[0].performTouchInput { swipeLeft() }
        waitFor { "Shiny" !in portal.store.binders }
        tap("Want to sell")
        tap(str(R.string.binder_note_add))
        type("Only mint copies")
        tapLast(str(R.string.binder_note_save))
        waitFor { portal.store.binders["Want to sell"]?.note == "Only mint copies" }
        assertFalse(shown(str(R.string.binder_note_add)))
        assertEquals("list", portal.store.binders["Want to sell"]?.type)
    }
}
