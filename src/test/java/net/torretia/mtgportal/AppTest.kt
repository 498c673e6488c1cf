package net.torretia.mtgportal

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.portal.PortalStub

/** MainActivity on Robolectric against a fresh portal stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var portal: PortalStub
    private var scenario: ActivityScenario<MainActivity>? = null

    val app: MtgPortalApp get() = ApplicationProvider.getApplicationContext()
    val container get() = app.container

    @Before
    fun startPortal() {
        portal = PortalStub()
    }

    @After
    fun stopPortal() {
        scenario?.close()
        portal.close()
    }

    /** Starts the app; [connected] first points it at the stand-in as Setup would. */
    fun launch(connected: Boolean = true) {
        if (connected) runBlocking { container.settings.setBaseUrl(portal.url) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    fun waitForText(text: String, timeoutMs: Long = 10_000) = compose.waitUntil(timeoutMs) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) = compose.waitUntil(timeoutMs) { condition() }

    fun tap(text: String) {
        waitForText(text)
        compose.onNodeWithText(text).performClick()
    }
}
