/*
 * Tests the editions list, the Reserved List screen, and a set's card view with its per-card
 * editor. Each test launches connected and moves by tab or through the More sheet. Results are
 * checked in portal.store, in the settings, or in the last activity the app started, as with the
 * Cardmarket links. openMidnightHunt is the shared setup for the set tests, which rely on the
 * seeded copies of that set.
 */
package net.torretia.mtgportal

import org.junit.Assert.assertEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import org.junit.Test

/** Job 9 (the editions list) and job 10 (the Reserved List). */
class EditionsTest : AppTest() {
    @Test
    fun editionsListWithCompletionFilterAndSetTypes() {
        launch()
        tap(str(R.string.nav_editions))
        waitForText("Urza's Saga")
        type("Kamigawa")
        waitFor { !shown("Urza's Saga") && shown("Kamigawa: Neon Dynasty") }
        type("")
        tap(str(R.string.ed_only_missing))
        tap(str(R.string.ed_types_collectable))
        tapLast(str(R.string.ed_types_all))
        tap(str(R.string.ed_close))
        // Once the sheet is closed, the saved edition-types setting must start with all.
        waitFor { container.settings.editionTypes.value?.startsWith("all") == true }
    }

    @Test
    fun reservedListShowsCompletionAndFilters() {
        launch()
        more(R.string.nav_reserved)
        // The three arguments are passed as strings and fill the completion text exactly as the
        // screen formats it.
        waitForText(str(R.string.reserved_completion, "3", "9", "33"))
        tap(str(R.string.reserved_only_owned))
        waitForText("Gilded Drake")
        waitFor { !shown("Black Lotus") }
        tap(str(R.string.cardmarket))
        // nextStarted gives the intent of the link the button opened, and its data must name the
        // card.
        assertEquals(true, nextStarted()?.data.toString().contains("Gilded"))
    }

    private fun openMidnightHunt() {
        launch()
        tap(str(R.string.nav_editions))
        tap("Innistrad: Midnight Hunt")
    }

    @Test
    fun setCardsShowTheOwnedOverlayFiltersAndMoveSelectedCards() {
        openMidnightHunt()
        // The completion line is matched as its full formatted text.
        waitForText("3 / 4 (75%)")
        tap(str(R.string.eo_only_missing))
        waitFor { shown("Tovolar's Huntmaster") && !shown("Consider") }
        tap(str(R.string.eo_all))
        tap("mythic", exact = true)
        waitFor { shown("Arlinn") && !shown("Consider") }
        tapLast(str(R.string.eo_all))
        waitForText("Consider")
        gesture("Consider") { longClick() }
        // Its top edge: on the small test screen the selection bar covers the middle of the tile.
        gesture("Delver of Secrets") { click(androidx.compose.ui.geometry.Offset(centerX, 8f)) }
        waitForText(str(R.string.cards_selected, "2"))
        tap(str(R.string.detail_move))
        tapLast("Vintage")
        // The rows of both selected cards, the long-pressed one and the one added by the tap, must
        // land in Vintage.
        waitFor { portal.store.rows.filter { it.card.name == "Consider" || it.card.name == "Delver of Secrets" }.all { it.binder == "Vintage" } }
    }

    @Test
    fun setCardEditorChangesMovesAndAddsCopiesWishesAndLinks() {
        openMidnightHunt()
        fun consider() = portal.store.rows.filter { it.card.name == "Consider" }
        tap("Consider")
        waitForText(str(R.string.eo_in_collection, "4"))
        // The editor's + and - are tapped with exact, so other texts that contain those characters
        // are not matched.
        tap("+", exact = true)
        waitFor { consider().sumOf { it.quantity } == 5 }
        tap("-", exact = true)
        waitFor { consider().sumOf { it.quantity } == 4 }
        tap("→", exact = true)
        tapLast("Trade binder")
        waitFor { consider().single().binder == "Trade binder" }
        // The language de and foil are set before the add, then checked on the new row together
        // with its binder.
        tap("de", exact = true)
        tap("foil", exact = true)
        tap(str(R.string.eo_add_binder, str(R.string.cards_move_no_binder)))
        tapLast("Vintage")
        tap(str(R.string.eo_add_button), exact = true)
        waitFor { consider().any { it.language == "de" && it.foil == "foil" && it.binder == "Vintage" } }
        tapLast(str(R.string.detail_wishlist))
        waitFor { "consider" in portal.store.wishlist }
        tap(str(R.string.eo_view_cardmarket))
        assertEquals(true, nextStarted()?.data.toString().contains("Consider"))
    }
}
