/*
 * Drives first start and server changes through Setup and checks what the app saves in
 * container.settings and container.auth. Tests that start with no server call launch(connected =
 * false) and type the portal's address into Setup. passwordStep carries a protected portal up to
 * its password prompt; later tests pick it up from there. The last test also checks that auth,
 * config, wishlist and update state are refetched when the base URL moves to a second PortalStub.
 */
package net.torretia.mtgportal

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import net.torretia.mtgportal.core.data.AuthState
import net.torretia.mtgportal.core.data.UpdateCheck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.portal.PortalStub

/** Job 1 (first start, Setup) and job 2 (server state on start and on every server change). */
class StartTest : AppTest() {
    /**
     * Waits for Setup to be on screen, then types into the first node that accepts text, which is
     * the address field.
     */
    private fun typeAddress(text: String) {
        waitForText(str(R.string.setup_title))
        compose.onNode(hasSetTextAction()).performTextInput(text)
    }

    /** Setup against a protected stand-in, up to its password step. */
    private fun passwordStep() {
        // The password must be set before launch so that connecting finds a protected server and
        // shows the skip and unlock choices.
        portal.password = "s3cret"
        launch(connected = false)
        typeAddress(portal.url)
        tap(str(R.string.setup_connect))
        waitForText(str(R.string.setup_skip))
    }

    @Test
    fun firstStartShowsSetupAndConnectingSavesTheServer() {
        launch(connected = false)
        waitForText(str(R.string.setup_title))
        // With the address field still empty, Connect must be disabled.
        compose.onNodeWithText(str(R.string.setup_connect)).assertIsNotEnabled()
        typeAddress(portal.url)
        tap(str(R.string.setup_connect))
        waitForText(str(R.string.nav_editions))
        assertEquals(portal.url, container.settings.baseUrl.value)
    }

    @Test
    fun unreachableOrNonPortalAddressShowsTheErrorAndSavesNothing() {
        launch(connected = false)
        // Nothing listens on port 1 of the loopback address, so the connection is refused.
        typeAddress("http://127.0.0.1:1")
        tap(str(R.string.setup_connect))
        // Formatting the message with an empty detail and trimming it leaves the fixed part, which
        // matches whatever detail the app adds.
        waitForText(str(R.string.settings_network_error, "").trim())
        // A failed connect must not store a server.
        assertFalse(container.settings.hasServer)
    }

    @Test
    fun protectedServerAsksForThePasswordWrongThenRight() {
        passwordStep()
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("wrong")
        tap(str(R.string.unlock_submit))
        waitForText(str(R.string.unlock_wrong))
        // Replacing the text, rather than appending to it, swaps "wrong" for the right password.
        field.performTextReplacement("s3cret")
        tap(str(R.string.unlock_submit))
        waitForText(str(R.string.nav_editions))
        assertEquals(AuthState.Unlocked, container.auth.state.value)
        // The accepted password is kept as the saved secret.
        assertEquals("s3cret", container.settings.secret.value)
    }

    @Test
    fun anUnlockCutOffByTurningThePhoneLeavesThePasswordStepUsable() {
        passwordStep()
        // The stand-in answers one request at a time: one that waits holds the unlock back.
        val held = java.util.concurrent.CountDownLatch(1)
        // This route is open, so it needs no password, and it blocks on the latch until the test
        // releases it.
        portal.route("GET", "/hold", open = true) { held.await(); PortalStub.Reply(204) }
        // The request runs on its own thread so the test can go on while the portal stays busy
        // with it.
        kotlin.concurrent.thread { java.net.URL(portal.url + "/hold").readBytes() }
        // Only once the portal holds /hold does the unlock request queue behind it, and so is
        // still pending when the activity is recreated.
        waitFor { portal.requested.contains("/hold") }
        compose.onNode(hasSetTextAction()).performTextInput("s3cret")
        tap(str(R.string.unlock_submit))
        // Recreating the activity while the unlock waits must leave a password step that can be
        // submitted again.
        recreate()
        held.countDown()
        tap(str(R.string.unlock_submit))
        waitForText(str(R.string.nav_editions))
    }

    @Test
    fun skippingThePasswordGoesOnLocked() {
        passwordStep()
        tap(str(R.string.setup_skip))
        waitForText(str(R.string.nav_editions))
        assertEquals(AuthState.Locked, container.auth.state.value)
    }

    @Test
    fun startAndServerChangeRefreshAuthConfigWishlistAndUpdate() {
        // A release code one above the installed build makes the update check report Available.
        portal.releaseVersionCode = BuildConfig.VERSION_CODE + 1
        portal.store.config = portal.store.config.copy(hiddenNav = listOf("reserved"))
        launch()
        waitFor { container.updates.state.value is UpdateCheck.Available }
        assertEquals(AuthState.Open, container.auth.state.value)
        assertEquals(listOf("reserved"), container.config.config.value.hiddenNav)
        // The default portal store's wishlist holds "gaea's cradle", so its presence shows the
        // wishlist was fetched.
        assertTrue(container.wishlist.contains("gaea's cradle"))

        // The second portal is protected and has an empty wishlist and default config; use closes
        // it at the end.
        PortalStub(password = "pw").use { other ->
            other.store.wishlist.clear()
            // setBaseUrl suspends, so runBlocking calls it from the test thread.
            runBlocking { container.settings.setBaseUrl(other.url) }
            // The refresh after a server change runs asynchronously, so each of these states is
            // waited for rather than asserted.
            waitFor { container.auth.state.value == AuthState.Locked }
            waitFor { container.updates.state.value == UpdateCheck.Unavailable }
            waitFor { !container.wishlist.contains("gaea's cradle") && container.config.config.value.hiddenNav.isEmpty() }
        }
    }
}
