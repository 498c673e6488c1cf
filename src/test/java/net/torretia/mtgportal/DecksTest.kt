package net.torretia.mtgportal

import org.junit.Test

/** Job 13 (decks) and job 14 (the deck checker). */
class DecksTest : AppTest() {
    @Test
    fun decksAreListedByFormatAndADeckOpens() {
        launch()
        more(R.string.nav_decks)
        waitForText(str(R.string.deck_format_commander))
        tap("Osgir Artifacts")
        waitForText("Sol Ring")
        waitForText(str(R.string.deck_commander_set, "Osgir, the Reconstructor"))
    }

    @Test
    fun deckCheckerCountsOwnedAndMissingCards() {
        launch()
        more(R.string.nav_deck_checker)
        type("4 Lightning Bolt\n1 Sol Ring [C21] *F*\n1 Black Lotus")
        tap(str(R.string.dc_check))
        waitForText(str(R.string.dc_missing))
        waitForText(str(R.string.dc_complete))
    }
}
