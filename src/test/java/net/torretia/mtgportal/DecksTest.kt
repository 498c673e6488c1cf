/*
 * Covers the decks list, the deck screen and the deck checker against the portal. Tests launch
 * connected, open Decks or the Deck checker from the More sheet and act through AppTest helpers.
 * They confirm each write by polling portal.store.binders, portal.store.rows or the wishlist. A
 * deck is a binder whose type is deck, so creating, filling and emptying one all show up in the
 * same binders map.
 */
package net.torretia.mtgportal

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Test
import stub.portal.PortalStore

/** Job 13 (decks and the deck screen) and job 14 (the deck checker). */
class DecksTest : AppTest() {
    /**
     * Picks the quantity string for n and also formats n into it; for example,
     * plural(R.plurals.dc_bulk, 2) gives the label for the two missing cards.
     */
    private fun plural(id: Int, n: Int) = app.resources.getQuantityString(id, n, n)

    @Test
    fun decksAreListedByFormatSearchedCreatedAndOpened() {
        launch()
        more(R.string.nav_decks)
        waitForText(str(R.string.deck_format_commander))
        type("Command Tower")
        waitForText("Osgir Artifacts")
        type("Nothing like it")
        waitForText(str(R.string.decks_search_none))
        type("")
        // The new-deck button is found by its content description and clicked through its
        // semantics action.
        compose.onNodeWithContentDescription(str(R.string.decks_new)).performSemanticsAction(SemanticsActions.OnClick)
        typeInDialog("Burn")
        tapLast(str(R.string.decks_new))
        // The dialog's own confirm button is tapped with tapLast, because the screen's button with
        // the same description comes first.
        waitFor { portal.store.binders["Burn"]?.type == "deck" }
        // The new deck opens; empty, it can be deleted again.
        tap(str(R.string.deck_delete_empty))
        waitFor { "Burn" !in portal.store.binders }
        // Back on the list, an existing deck's name opens that deck.
        waitFor { compose.onAllNodesWithContentDescription(str(R.string.decks_new)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(str(R.string.decks_new)).performSemanticsAction(SemanticsActions.OnClick)
        typeInDialog("Osgir Artifacts")
        tapLast(str(R.string.decks_new))
        // Sol Ring and the commander line can only come from the existing Osgir Artifacts deck,
        // which shows that no second deck was created.
        waitForText("Sol Ring")
        waitForText(str(R.string.deck_commander_set, "Osgir, the Reconstructor"))
    }

    @Test
    fun deckScreenAddsCardsSetsFormatCommanderAndCoverAndScansIntoTheDeck() {
        launch()
        more(R.string.nav_decks)
        tap("Osgir Artifacts")
        tap(str(R.string.deck_view_grid))
        waitForText(str(R.string.deck_view_list))
        tap(str(R.string.deck_add))
        typeInDialog("Llanowar")
        // exact keeps the add button from matching other texts that merely contain its label.
        tapLast(str(R.string.eo_add_button), exact = true)
        waitFor { portal.store.rows.any { it.card.name == "Llanowar Elves" && it.binder == "Osgir Artifacts" } }
        // The add dialog is cancelled after adding, before the format sheet is opened.
        tapLast(str(R.string.common_cancel))
        tap(str(R.string.deck_format))
        tapLast("Sol Ring")
        tapLast(str(R.string.deck_save))
        // The save button must disappear as well, which shows the sheet closed and not only that
        // the store changed.
        waitFor { portal.store.binders["Osgir Artifacts"]?.commander?.name == "Sol Ring" && !shown(str(R.string.deck_save)) }
        tap(str(R.string.deck_cover))
        tapLast("Command Tower")
        waitFor { portal.store.binders["Osgir Artifacts"]?.cover?.name == "Command Tower" }
        tap(str(R.string.deck_scan))
        // This check stops at the scan target recorded in the container: the deck's name together
        // with the deck type.
        waitFor { container.scanTarget == net.torretia.mtgportal.core.data.BinderTarget("Osgir Artifacts", "deck") }
    }

    @Test
    fun takingEveryCopyOutOfADeckOpensTheBinderTheyWentTo() {
        // Before launch, every Delver of Secrets row is moved into a new modern Burn deck, so the
        // deck holds exactly those copies.
        portal.store.binders["Burn"] = PortalStore.Binder("Burn", "deck", format = "modern")
        portal.store.rows.filter { it.card.name == "Delver of Secrets" }.forEach { it.binder = "Burn" }
        launch()
        more(R.string.nav_decks)
        tap("Burn")
        waitForText(str(R.string.deck_view_grid))
        tap("Delver of Secrets")
        tap(str(R.string.deck_take_out))
        tapLast(str(R.string.deck_take_out))
        tapLast("Vintage")
        waitFor { portal.store.rows.filter { it.card.name == "Delver of Secrets" }.all { it.binder == "Vintage" } }
        // The deck is empty now: its cards' new binder is shown, with its note.
        waitForText("Power and duals")
    }

    @Test
    fun deckCheckerCountsOwnedAndMissingCardsAndWishesTheMissingOnes() {
        launch()
        more(R.string.nav_deck_checker)
        // A section header with no card lines must produce the no-lines message rather than an
        // empty result.
        type("Sideboard\nno cards here")
        tap(str(R.string.dc_check))
        waitForText(str(R.string.dc_no_lines))
        // Four lines mix owned and unowned cards, and Sol Ring's line carries a set code and a
        // foil mark that must still parse. The bulk action below wishes for the missing Black
        // Lotus and Mox Emerald.
        type("4 Lightning Bolt\n1 Sol Ring [C21] *F*\n1 Black Lotus\n2 Mox Emerald")
        tap(str(R.string.dc_check))
        waitForText(str(R.string.dc_missing))
        waitForText(str(R.string.dc_complete))
        tap(plural(R.plurals.dc_bulk, 2))
        tapLast(str(R.string.common_ok))
        waitFor { "mox emerald" in portal.store.wishlist && "black lotus" in portal.store.wishlist }
        // The container's own wishlist must catch up too, not just the portal's, whose keys are
        // lower-case names.
        waitFor { container.wishlist.contains("Mox Emerald") }
    }
}
