package net.torretia.mtgportal

import android.content.Intent
import android.net.Uri
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.portal.log

/** Job 5 (the activity log) and job 6 (the hand-over). */
class ActivityAndHandoverTest : AppTest() {
    @Test
    fun activityLogShowsRefreshesAndClearsAfterConfirmation() {
        portal.log("log", "Nightly sync done")
        launch()
        more(R.string.nav_activity)
        waitForText("Nightly sync done")
        portal.log("reset", "Collection reset: 0 rows removed")
        tap(str(R.string.act_refresh))
        waitForText("Collection reset")
        tap(str(R.string.act_clear))
        tapLast(str(R.string.common_ok))
        waitForText(str(R.string.act_empty))
        assertTrue(portal.admin.log.isEmpty())
    }

    @Test
    fun activityLogNeedsALoginWhenThePasswordIsNoLongerValid() {
        portal.password = "pw"
        runBlocking { container.settings.setSecret("pw") }
        launch()
        more(R.string.nav_activity)
        // The first load is done before the password changes: its late answer would overwrite the refresh's.
        waitForText(str(R.string.act_empty))
        portal.password = "changed"
        tap(str(R.string.act_refresh))
        waitForText(str(R.string.act_login_needed))
    }

    private fun openHandover() {
        launch()
        more(R.string.nav_settings)
        tap(str(R.string.settings_export_open))
        tap(str(R.string.handover_export))
        waitForText(app.resources.getQuantityString(R.plurals.handover_pending, 3, 3))
    }

    @Test
    fun exportIsSharedSavedAndConfirmed() {
        openHandover()
        tap(str(R.string.handover_share))
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        tap(str(R.string.handover_save))
        val saved = File.createTempFile("handover", ".csv")
        answer(Uri.fromFile(saved))
        waitFor { saved.readText().contains("Moonsnare Prototype") }
        tap(str(R.string.handover_confirm))
        waitForText(app.resources.getQuantityString(R.plurals.handover_done, 2, 2, "0"))
        assertTrue(portal.store.rows.none { it.origin == "app" })
        assertEquals("", container.settings.pendingExport.value)
    }

    @Test
    fun discardDropsThePendingExport() {
        openHandover()
        tap(str(R.string.handover_discard))
        waitForText(str(R.string.handover_export))
        assertEquals("", container.settings.pendingExport.value)
        assertNull(net.torretia.mtgportal.feature.collection.PendingExport.decode(container.settings.pendingExport.value))
    }
}
