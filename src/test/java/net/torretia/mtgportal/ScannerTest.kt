/*
 * Runs the scanner from camera frames to a saved result, feeding it pictures through
 * CameraStandIn.frames. showCard draws a store card with cardPicture and queues frames of it
 * followed by blank frames. Tests also check the scanner's settings in ScannerPrefs, the lens
 * CameraStandIn reports as bound, the matcher on its own against a parsed catalog, and the catalog
 * cache under noBackupFilesDir. Robolectric's native graphics mode is used, so the bitmaps hold
 * real pixels.
 */
package net.torretia.mtgportal

import android.Manifest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import java.io.File
import javax.imageio.ImageIO
import net.torretia.mtgportal.harness.warmUpGraphics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stub.device.CameraStandIn
import stub.portal.cardPicture
import net.torretia.mtgportal.scanner.R as ScannerR

/** Job 15: the scanner with the camera and OCR stand-ins, and the scan result. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScannerTest : AppTest() {
    @Before
    fun camera() {
        // Graphics are warmed up before each test, and the camera permission is granted so the
        // app's permission checks pass.
        warmUpGraphics()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun noFrames() {
        // frames is read through the CameraStandIn class itself, so frames left set would reach
        // the next test.
        CameraStandIn.frames = emptyList()
    }

    /** Pictures of the card [set] #[number] (as the stand-in draws it), then of an empty table: it is shown, then taken away. */
    private fun showCard(set: String, number: String) {
        // The picture is drawn from the store's own card, so what the scanner reads matches a card
        // that exists. The !! fails the test at once if the set and number are unknown.
        val card = portal.store.card(set, number)!!
        // Both pictures are written as temporary PNG files, and the frame list holds references to
        // those files.
        val picture = File.createTempFile("card", ".png").also { ImageIO.write(cardPicture(portal.store, card), "png", it) }
        val empty = File.createTempFile("empty", ".png").also {
            ImageIO.write(java.awt.image.BufferedImage(488, 680, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
        }
        CameraStandIn.frames = List(8) { picture } + List(8) { empty }
    }

    @Test
    fun framesAreReadMatchedAndAddedThenTheResultGoesIntoABinder() {
        showCard("3ed", "13")
        launch()
        // The 90-second limit leaves room for reading, matching and the pause between the two
        // acceptances.
        tap("◉")
        // Read, matched, accepted after the stability rule; shown again after a pause, one more.
        waitFor(90_000) { shown("Serra Angel") && shown("×2") }
        // Emptying the frames stops further reads, so the count stays at two before finishing.
        CameraStandIn.frames = emptyList()
        // The done button's text is the plural for two, so it must agree with the count just seen.
        tap(app.resources.getQuantityString(ScannerR.plurals.scanner_done, 2, 2))
        tap(str(R.string.scan_add_no_binder))
        tapLast("Vintage")
        tap(str(R.string.scan_add_button))
        // Both copies must reach Vintage as a single row with quantity 2.
        waitFor { portal.store.rows.any { it.card.name == "Serra Angel" && it.binder == "Vintage" && it.quantity == 2 } }
        // Opening the binder from the result lands on Vintage, recognised by its note.
        tap(str(R.string.scan_add_open_binder))
        waitForText("Power and duals")
    }

    @Test
    fun controlsManualSearchAndRowEditsThenTheResultReturnsToTheDeck() {
        // Sol Ring is wished before launch so the scanner can mark it as wanted. Its key is the
        // lower-case name, like the other wishlist keys.
        portal.store.wishlist["sol ring"] = stub.portal.PortalStore.Wish("Sol Ring", null, "", "", 0, java.time.LocalDate.now())
        launch()
        more(R.string.nav_decks)
        tap("Osgir Artifacts")
        tap(str(R.string.deck_scan))
        // The controls are used only after the catalog has finished loading.
        waitFor { !shown(str(ScannerR.string.scanner_catalog_loading)) }
        tap(str(ScannerR.string.scanner_sound))
        tap(str(ScannerR.string.scanner_torch))
        // A fresh ScannerPrefs is read on each try, so the wait sees the saved sound setting and
        // not a cached one.
        waitFor { CameraStandIn.torch && !net.torretia.mtgportal.scanner.ScannerPrefs(app).sound }
        tap(str(ScannerR.string.scanner_sets_title))
        tapLast("(C21)")
        tapLast(str(ScannerR.string.scanner_sets_done))
        // Choosing C21 limits the scanner's sets to the lower-case code c21.
        waitFor { net.torretia.mtgportal.scanner.ScannerPrefs(app).sets == setOf("c21") }
        tap(str(ScannerR.string.scanner_defaults))
        // DE in the defaults sheet sets the language of new rows, and the added row is checked for
        // de further on.
        tapLast("DE", exact = true)
        tapLast(str(ScannerR.string.scanner_sets_done))
        tap(str(ScannerR.string.scanner_search))
        typeInDialog("Command Tower")
        tapLast("Command Tower")
        typeInDialog("Sol Ring")
        tapLast("Sol Ring")
        tapLast(str(ScannerR.string.scanner_close))
        // The newest row comes first: Sol Ring, which the wishlist wants, then Command Tower.
        waitForText("★ " + str(ScannerR.string.scanner_wanted))
        // The first + belongs to Sol Ring, the newest row, which becomes ×2.
        tap("+", exact = true)
        waitForText("×2")
        // Switching to the Secret Lair Drop printing shows #101, the set and number the store
        // check below expects.
        tap(str(ScannerR.string.scanner_change_printing))
        tapLast("Secret Lair Drop")
        waitForText("#101")
        // tapLast removes the last row, Command Tower.
        tapLast(str(ScannerR.string.scanner_remove))
        waitFor { !shown("Command Tower") }
        tap(app.resources.getQuantityString(ScannerR.plurals.scanner_done, 2, 2))
        tap(str(R.string.scan_result_copy))
        // The copy action wrote to the system clipboard, which is read back through
        // ClipboardManager.
        val clip = (app.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip
        assertEquals(true, clip!!.getItemAt(0).text.contains("Sol Ring"))
        // The condition button is found through Condition.label, so the test does not depend on
        // its wording. The saved row must then carry excellent.
        tap(net.torretia.mtgportal.core.model.Condition.label("excellent"))
        // The answer to the first add is lost: the retry carries the same Idempotency-Key.
        portal.loseReplies = 1
        tap(str(R.string.scan_add_button))
        // Formatting scan_add_failed with an empty argument and trimming it leaves its fixed part,
        // which is matched as a substring.
        waitForText(str(R.string.scan_add_failed, "").trim())
        tap(str(R.string.scan_add_button))
        waitForText(str(R.string.scan_add_open_binder))
        val added = portal.store.rows.filter { it.card.set == "sld" && it.card.number == "101" && it.binder == "Osgir Artifacts" }
        // Exactly one row may exist, so the retry must not add a second one. The row keeps its ×2
        // and the DE default.
        assertEquals(listOf(2 to "de"), added.map { it.quantity to it.language })
        assertEquals("excellent", added.single().condition)
        tap(str(R.string.scan_add_open_binder))
        // Back to the deck the scan came from.
        waitForText(str(R.string.deck_scan))
    }

    @Test
    fun theCameraMenuOffersTheBackLensesAndTheChosenOneIsBoundAndKept() {
        launch()
        tap("◉")
        // Opening the scanner first binds the lens CameraStandIn reports as 0.
        waitFor { CameraStandIn.lens == "0" }
        tap(str(ScannerR.string.scanner_camera_focus))
        // Against the main camera's 27 mm the wide one (19 mm) is 0.7×, lowest first; the front camera is not offered.
        waitForText("0.7× · 5 cm")
        val lenses = compose.onAllNodes(hasText("×", substring = true)).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }
        // Listing every text that contains × proves the menu holds these two entries and nothing
        // else.
        assertEquals(listOf("0.7× · 5 cm", "1.0× · 10 cm"), lenses)
        tapLast("0.7×")
        waitFor { CameraStandIn.lens == "2" }
        tap(str(ScannerR.string.scanner_close))
        // Clearing the recorded lens means the next wait proves the choice was bound again on
        // reopening, rather than left over.
        CameraStandIn.lens = null
        tap("◉")
        waitFor { CameraStandIn.lens == "2" }
        tap(str(ScannerR.string.scanner_camera_focus))
        tapLast(str(ScannerR.string.scanner_camera_auto))
        waitFor { CameraStandIn.lens == "0" }
    }

    @Test
    fun aReadNumberAndTotalPickThePrintingWhoseSetSizeIsClosest() {
        // Three sets share one card name and collector number 7, and their set sizes are 104, 100
        // and 93. A reading of number 7 with total 100 should match just, whose size is exactly
        // 100, since big is 4 away and less is 7 away.
        val index = net.torretia.mtgportal.scanner.catalog.CatalogIndex.parse(
            """{"sets":[["big","Big","2021-01-01",104,"expansion"],["just","Just","2020-01-01",100,"expansion"],["less","Less","2019-01-01",93,"expansion"]],
               "cards":[["big","7","Grizzly Bears","b",0],["just","7","Grizzly Bears","j",0],["less","7","Grizzly Bears","l",0]]}""",
        )
        // The reading carries only the name and a single number candidate, with its other fields
        // null.
        val reading = net.torretia.mtgportal.scanner.ocr.CardReading("Grizzly Bears", null, null,
            listOf(net.torretia.mtgportal.scanner.ocr.NumberCandidate("7", 100)), null, null)
        assertEquals("just", net.torretia.mtgportal.scanner.match.CardMatcher(index).match(reading)!!.printing.setCode)
    }

    @Test
    fun catalogIsCachedUsedOfflineAndOtherwiseFailsWithARetry() {
        launch()
        val catalog = File(app.noBackupFilesDir, "catalog")
        tap("◉")
        // The test takes hashes.bin under noBackupFilesDir/catalog as the sign that the cache was
        // written.
        waitFor { File(catalog, "hashes.bin").exists() && !shown(str(ScannerR.string.scanner_catalog_loading)) }
        tap(str(ScannerR.string.scanner_close))
        // The port is kept so a new PortalStub can take the same address later, where the app's
        // base URL still points.
        val port = portal.url.substringAfterLast(':').toInt()
        portal.close()
        // With the portal closed but the cache present, the scanner opens offline.
        tap("◉")
        waitForText(str(ScannerR.string.scanner_catalog_offline))
        tap(str(ScannerR.string.scanner_close))
        // Without the cache and with no portal running, loading fails and a retry is offered.
        catalog.deleteRecursively()
        tap("◉")
        waitForText(str(ScannerR.string.scanner_catalog_failed, "").trim())
        // Reassigning portal lets the @After method close this new one instead of the closed one.
        portal = stub.portal.PortalStub(port = port)
        tap(str(R.string.common_retry))
        waitFor { File(catalog, "hashes.bin").exists() && !shown(str(ScannerR.string.scanner_catalog_loading)) && !shown(str(ScannerR.string.scanner_catalog_offline)) }
    }
}
