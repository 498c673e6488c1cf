package net.torretia.mtgportal

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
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

    /** Destroys and recreates the activity, as turning the phone does. */
    fun recreate() {
        scenario!!.recreate()
        compose.waitForIdle()
    }

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** Waits until [text] is on screen, scrolling the lists to it once it exists further down. */
    fun waitForText(text: String, timeoutMs: Long = 20_000) {
        var tries = 0
        waitFor(timeoutMs) { shown(text) || (++tries % 10 == 0 && runCatching { scrollTo(text) }.isSuccess && shown(text)) }
    }

    /** Lets the app run (its main thread, network, timers) until [condition] holds. */
    fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Condition still not satisfied after $timeoutMs ms; on screen: ${onScreen()}" }
            // Time passes for the app too: its main looper and the clock of its screens' effects.
            Thread.sleep(50)
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeBy(50)
            compose.waitForIdle()
        }
    }

    /** Taps the first clickable node showing [text] (part of it is enough unless [exact]), scrolling it into view. */
    fun tap(text: String, exact: Boolean = false) {
        if (!shown(text)) runCatching { scrollTo(text) }
        waitForText(text)
        // A control that is busy (disabled) is waited for.
        val matcher = hasText(text, substring = !exact) and hasClickAction()
        waitFor { compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() || compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        val clickable = compose.onAllNodes(matcher and isEnabled())
        val node = if (clickable.fetchSemanticsNodes().isNotEmpty()) clickable[0] else compose.onAllNodesWithText(text, substring = !exact)[0]
        runCatching { node.performScrollTo() }
        // Through its click action: on the small test screen a bar or sheet edge may cover the spot.
        node.performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Scrolls the first list until a node showing [text] is composed. */
    fun scrollTo(text: String) {
        // Scrolling animates: unless the clock runs by itself, it would never end.
        if (!compose.mainClock.autoAdvance) return
        val lists = compose.onAllNodes(hasScrollAction())
        for (i in lists.fetchSemanticsNodes().indices.reversed()) {
            if (runCatching { lists[i].performScrollToNode(hasText(text, substring = true)) }.isSuccess) return
        }
    }

    /** Touches the first clickable node showing [text] with [action] (a long press, a swipe, a click at a spot). */
    fun gesture(text: String, action: TouchInjectionScope.() -> Unit) {
        waitForText(text)
        compose.onAllNodes(hasText(text, substring = true) and hasClickAction())[0].performTouchInput(action)
        compose.waitForIdle()
    }

    /** Types into the text field showing [label] (its label, placeholder or text), else the first one. */
    fun type(text: String, label: String? = null) {
        val field = label?.let { compose.onAllNodes(hasSetTextAction() and hasText(it, substring = true)) }
            ?.takeIf { it.fetchSemanticsNodes().isNotEmpty() }?.get(0) ?: compose.onAllNodes(hasSetTextAction())[0]
        field.performTextReplacement(text)
        compose.waitForIdle()
    }

    /** Types into the last text field: a dialog's, over the screen's own. */
    fun typeInDialog(text: String) {
        compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextReplacement(text)
        compose.waitForIdle()
    }

    /** Taps the last clickable node showing [text]: in a dialog, its own button rather than the screen's. */
    fun tapLast(text: String, exact: Boolean = false) {
        waitForText(text)
        val matcher = hasText(text, substring = !exact) and hasClickAction() and isEnabled()
        waitFor { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher).let { it[it.fetchSemanticsNodes().size - 1] }.performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Answers the activity the app started for a result (a file picker) with [data]. */
    fun answer(data: android.net.Uri) {
        scenario!!.onActivity { a ->
            val shadow = org.robolectric.Shadows.shadowOf(a)
            val request = shadow.nextStartedActivityForResult
            shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(data))
        }
        compose.waitForIdle()
    }

    private fun onScreen() = compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().joinToString(" | ") { root ->
        generateSequence(listOf(root)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }.joinToString(", ")
    }

    fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** The activity started last (a link, a share, a picker), or null. */
    fun nextStarted(): android.content.Intent? = org.robolectric.Shadows.shadowOf(app).nextStartedActivity

    /** Opens a destination of the More sheet. */
    fun more(item: Int) {
        tap(str(R.string.nav_more))
        tap(str(item))
    }
}
