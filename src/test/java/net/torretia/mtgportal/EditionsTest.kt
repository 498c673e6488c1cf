package net.torretia.mtgportal

import org.junit.Assert.assertEquals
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
        waitFor { container.settings.editionTypes.value?.startsWith("all") == true }
    }

    @Test
    fun reservedListShowsCompletionAndFilters() {
        launch()
        more(R.string.nav_reserved)
        waitForText(str(R.string.reserved_completion, "3", "9", "33"))
        tap(str(R.string.reserved_only_owned))
        waitForText("Gilded Drake")
        waitFor { !shown("Black Lotus") }
        tap(str(R.string.cardmarket))
        assertEquals(true, nextStarted()?.data.toString().contains("Gilded"))
    }
}
