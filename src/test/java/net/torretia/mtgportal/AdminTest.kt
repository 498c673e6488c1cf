package net.torretia.mtgportal

import java.io.File
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick

/** Job 4: the admin page against the stand-in. */
class AdminTest : AppTest() {
    private fun openAdmin() {
        launch()
        more(R.string.nav_settings)
        tap(str(R.string.admin_open))
        waitForText(str(R.string.admin_maintenance))
    }

    private fun csv(vararg rows: String) = File.createTempFile("import", ".csv").apply {
        writeText("Name,Set code,Collector number,Foil,Quantity,Condition,Language,Binder Name\n" + rows.joinToString("\n"))
    }

    @Test
    fun statusSyncAndImageSync() {
        openAdmin()
        val never = str(R.string.admin_card_data, "–")
        assertTrue(shown(never))
        tap(str(R.string.admin_sync))
        waitFor(15_000) { portal.admin.cardsSyncedAt.isNotEmpty() && !shown(never) }
        tap(str(R.string.admin_images))
        waitFor(15_000) { portal.admin.imagesLastAt.isNotEmpty() }
    }

    @Test
    fun uploadingACsvAfterTheConfirmationGrowsTheCollection() {
        openAdmin()
        val before = portal.store.rows.size
        tap(str(R.string.admin_upload))
        answer(Uri.fromFile(csv("Sol Ring,SLD,101,foil,2,near_mint,en,Trade binder", "Consider,MID,38,normal,4,near_mint,en,")))
        waitForText(str(R.string.admin_upload_confirm))
        tapLast(str(R.string.common_ok))
        waitFor { portal.store.rows.size == before + 1 }
        waitForText(app.resources.getQuantityString(R.plurals.admin_upload_done, 2, 2, "1", "0"))
        // A file that is gone by the confirmation uploads nothing.
        tap(str(R.string.admin_upload))
        answer(Uri.fromFile(csv("Sol Ring,SLD,101,foil,2,near_mint,en,").apply { delete() }))
        tapLast(str(R.string.common_ok))
        assertEquals(before + 1, portal.store.rows.size)
    }

    @Test
    fun remoteImportSettingsAreSavedAndImportNowReadsTheSource() {
        portal.admin.importSources = listOf(csv("Time Spiral,USG,97,normal,1,good,de,Vintage").path)
        openAdmin()
        scrollTo(str(R.string.admin_import_manual))
        tap(str(R.string.admin_import_manual))
        tap(str(R.string.admin_import_save))
        waitFor { portal.admin.importConfig.mode == "manual" }
        tap(str(R.string.admin_import_run))
        waitFor(15_000) { portal.store.rows.any { it.card.name == "Time Spiral" && it.language == "de" } }
        waitForText(str(R.string.admin_import_done))
    }

    @Test
    fun uiConfigIsSavedAndReadBackByTheApp() {
        openAdmin()
        scrollTo(str(R.string.nav_reserved))
        compose.onAllNodes(isToggleable() and hasClickAction())[0].performClick()
        tap(str(R.string.nav_reserved))
        tap(str(R.string.admin_save))
        waitFor { container.config.config.value.let { it.hiddenNav == listOf("reserved") && it.randomEnabled } }
        assertTrue(portal.store.config.randomEnabled)
    }

    @Test
    fun backupRestoreAndResetAfterConfirmation() {
        openAdmin()
        val rows = portal.store.rows.size
        scrollTo(str(R.string.admin_reset))
        tap(str(R.string.admin_backup))
        waitFor { portal.admin.backup != null }
        tap(str(R.string.admin_reset))
        tapLast(str(R.string.common_ok))
        waitFor { portal.store.rows.isEmpty() }
        tap(str(R.string.admin_restore))
        assertTrue(shown(str(R.string.admin_restore_confirm)))
        tapLast(str(R.string.common_ok))
        waitFor { portal.store.rows.size == rows }
        assertFalse(portal.admin.restoredAt.isEmpty())
        assertEquals(rows, portal.store.rows.size)
    }
}
