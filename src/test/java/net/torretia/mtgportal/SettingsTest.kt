/*
 * Walks through the Settings screen: changing and testing the server, unlock and lock, language,
 * and the update and link buttons. Each test opens Settings through openSettings. Results are
 * checked in the container's settings and auth state, or in the intents the app started.
 */
package net.torretia.mtgportal

import net.torretia.mtgportal.core.data.AuthState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.portal.PortalStub

/** Job 3: Settings. */
class SettingsTest : AppTest() {
    private fun openSettings() {
        launch()
        more(R.string.nav_settings)
    }

    @Test
    fun changingTheServerTestsItAndShowsTheFailureOfAnUnreachableOne() {
        openSettings()
        // A second PortalStub serves as the new server. use closes it when the block ends, after
        // the base URL has been checked.
        PortalStub().use { other ->
            type(other.url)
            tap(str(R.string.settings_save_test))
            // Only the text before ( is matched, which is the part that does not depend on the
            // formatted argument.
            waitForText(str(R.string.settings_ok, "").substringBefore("("))
            assertEquals(other.url, container.settings.baseUrl.value)
        }
        // Port 1 on the loopback address is used as a server that cannot be reached, so saving
        // must show the network error.
        type("http://127.0.0.1:1")
        tap(str(R.string.settings_save_test))
        waitForText(str(R.string.settings_network_error, "").trim())
    }

    @Test
    fun unlockSaysWhenThePasswordIsWrongThenUnlocksAndLocksAgain() {
        // With a password set on the portal, the unlock form is needed; a wrong try comes first,
        // then the right one.
        portal.password = "pw"
        openSettings()
        tap(str(R.string.settings_unlock))
        type("nope", str(R.string.unlock_password))
        tapLast(str(R.string.unlock_submit))
        waitForText(str(R.string.unlock_wrong))
        type("pw", str(R.string.unlock_password))
        tapLast(str(R.string.unlock_submit))
        waitForText(str(R.string.settings_state_unlocked))
        assertEquals(AuthState.Unlocked, container.auth.state.value)
        tap(str(R.string.settings_lock))
        waitForText(str(R.string.settings_state_locked))
        // Locking must clear the stored secret as well as change the state.
        assertEquals(null, container.settings.secret.value)
    }

    @Test
    fun theLanguageSwitchesTheTexts() {
        openSettings()
        tap("Deutsch")
        waitForText("Sprache")
        tap("English")
        waitForText("Language")
    }

    @Test
    fun updateCheckOffersTheDownloadAndTheLinksOpen() {
        openSettings()
        // The release is eight codes ahead of the app, and the button reads 0.1. followed by that
        // code. For example, with VERSION_CODE 12 it reads 0.1.20.
        portal.releaseVersionCode = BuildConfig.VERSION_CODE + 8
        tap(str(R.string.update_check))
        tap(str(R.string.update_download_version, "0.1.${BuildConfig.VERSION_CODE + 8}"))
        assertEquals("${portal.url}/download/magic-portal.apk", nextStarted()?.data.toString())
        tap(str(R.string.settings_source))
        val source = nextStarted()?.data.toString()
        tap(str(R.string.settings_license_open))
        // The license link must start with the address of the source link.
        assertTrue(nextStarted()?.data.toString().startsWith(source))
    }
}
