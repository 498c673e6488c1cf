/*
 * Runs the app through its Compose screens against the portal that AppTest serves. Each test sets
 * the portal's config, password or release code before launch(), because the app reads these when
 * it starts. It then finds navigation labels by their string resources, taps them, and waits for
 * the text that should follow.
 */
package net.torretia.mtgportal

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 16: the shell joining the screens. */
class ShellTest : AppTest() {
    @Test
    fun barAndMoreSheetLeaveOutHiddenItemsAndOpenTheirScreens() {
        // Hiding "wishlist" takes that item off the bar, and hiding "reserved" takes it off the
        // More sheet; the other screens must still open.
        portal.store.config = portal.store.config.copy(hiddenNav = listOf("wishlist", "reserved"))
        launch()
        waitForText("Lightning Bolt")
        // The bar may still be drawing its items, so this waits for the label to go rather than
        // asserting at once.
        waitFor { !shown(str(R.string.nav_wishlist)) }
        tap(str(R.string.nav_more))
        waitForText(str(R.string.nav_activity))
        assertFalse(shown(str(R.string.nav_reserved)))
        tap(str(R.string.nav_decks))
        tap("Osgir Artifacts")
        waitForText("Sol Ring")
        tap(str(R.string.binder_back))
        waitForText(str(R.string.deck_format_commander))
    }

    @Test
    fun activityIsOfferedOnlyWhenOpenOrUnlocked() {
        // With a password and no unlock the session starts locked, so the More sheet must not
        // offer activity.
        portal.password = "pw"
        launch()
        tap(str(R.string.nav_more))
        waitForText(str(R.string.nav_settings))
        assertFalse(shown(str(R.string.nav_activity)))
    }

    @Test
    fun updateBannerOpensTheDownloadAndIsDismissedForThatVersion() {
        // A release code of 500 makes the banner read "0.1.500".
        portal.releaseVersionCode = 500
        launch()
        waitForText(str(R.string.update_available, "0.1.500"))
        tap(str(R.string.update_download))
        // The download tap starts an activity whose data ends in ".apk".
        assertTrue(nextStarted()?.data.toString().endsWith(".apk"))
        // After the tap, the banner for this same version code must not come back.
        waitFor { !shown(str(R.string.update_available, "0.1.500")) }
    }
}
