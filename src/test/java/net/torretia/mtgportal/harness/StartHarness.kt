package net.torretia.mtgportal.harness

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import android.Manifest
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import net.torretia.mtgportal.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stub.device.CameraStandIn
import stub.portal.PortalStub

/**
 * The start: the portal stand-in and MainActivity in Robolectric, used line by line from standard
 * input. Robolectric is the device here; this harness only does the device's part (screen, touch,
 * keyboard, back).
 */
fun main() {
    val result = JUnitCore().run(StartSession::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

private const val HELP = """Commands:
  show              print the screen's text tree, each control numbered (<button #3>)
  tap TEXT          tap the first control showing TEXT (its text or (description), case-insensitive,
                    part of it is enough, all of it first); tap #N taps control N of the last show
  hold TEXT         long-press that control (or #N)
  swipe TEXT        swipe that control to the left (or #N)
  type TEXT         type TEXT into the focused text field (else the first one); \n types a line break
  clear             empty that text field
  enter             press the keyboard's action key in that field
  field N           focus text field N (1 = first, dialogs' fields after the screen's)
  up / down         scroll the first list of the topmost window (a sheet or dialog over the screen,
                    else the screen) up / down
  back              the back key
  opened            the activities the app started since the last time (links, shares, pickers)
  clip              print the clipboard
  pick FILE         answer the open file picker: open FILE, or save into FILE
  png FILE          save a picture of the screen
  wait              let the app work a little longer
  frames FILES      the pictures the camera sees (comma-separated image files)
  help, quit"""

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartSession {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        PortalStub(
            password = System.getProperty("portal.password")?.ifEmpty { null },
            port = Integer.getInteger("portal.port", 8765),
        ).use { portal ->
            portal.releaseVersionCode = Integer.getInteger("portal.release", 0).takeIf { it > 0 }
            portal.admin.importSources = System.getProperty("portal.import").orEmpty().split(',').filter { it.isNotBlank() }
            println("Portal stand-in: ${portal.url}" + (portal.password?.let { " (password: $it)" } ?: " (open)"))
            println(HELP)
            warmUpGraphics()
            // The device allows the camera, as a user would when the scanner asks.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
            // The device's clock shows the real time; tick() keeps it in step from here on.
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
            val scenario = ActivityScenario.launch(MainActivity::class.java)
            settle()
            show()
            // Lines are read on their own thread, so the app keeps running between commands.
            val lines = LinkedBlockingQueue<String>()
            thread(isDaemon = true) {
                val input = System.`in`.bufferedReader()
                while (true) lines.put(input.readLine() ?: break)
                lines.put("quit")
            }
            while (true) {
                print("> ")
                System.out.flush()
                var next: String? = null
                while (next == null) {
                    next = lines.poll(100, TimeUnit.MILLISECONDS)
                    if (next == null) tick()
                }
                val line = next.trim()
                val cmd = line.substringBefore(' ')
                val arg = line.substringAfter(' ', "")
                try {
                    when (cmd) {
                        "" -> continue
                        "quit", "exit" -> break
                        "help" -> { println(HELP); continue }
                        "show" -> Unit
                        // Through its click action, as a touch would reach it; a plain text is touched.
                        "tap" -> control(arg).run {
                            if (SemanticsActions.OnClick in fetchSemanticsNode().config) performSemanticsAction(SemanticsActions.OnClick) else performClick()
                        }
                        "hold" -> control(arg).performTouchInput { longClick() }
                        "swipe" -> control(arg).performTouchInput { swipeLeft() }
                        "type" -> field().performTextInput(arg.replace("\\n", "\n"))
                        "clear" -> field().performTextClearance()
                        "enter" -> field().performImeAction()
                        "field" -> compose.onAllNodes(hasSetTextAction())[arg.toInt() - 1].let {
                            it.performSemanticsAction(SemanticsActions.RequestFocus)
                            focused = it.fetchSemanticsNode().id
                        }
                        "up" -> list().performTouchInput { swipeDown() }
                        "down" -> list().performTouchInput { swipeUp() }
                        // To the topmost window: a sheet, dialog or popup closes, else the activity goes back.
                        "back" -> rootViews().last().let { window ->
                            window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                            window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                        }
                        "png" -> { settle(); png(File(arg.ifEmpty { "screen.png" })); continue }
                        "wait" -> settle()
                        "opened" -> { opened(); continue }
                        "clip" -> { clip(); continue }
                        "pick" -> pick(scenario, File(arg).absoluteFile)
                        "frames" -> CameraStandIn.frames = arg.split(',').filter { it.isNotBlank() }.map(::File)
                        else -> { println("Unknown command. Type help."); continue }
                    }
                    settle()
                    show()
                } catch (e: Throwable) {
                    println("! ${e.message?.lineSequence()?.first() ?: e}")
                }
            }
            scenario.close()
        }
    }

    /** Lets the app's work (network, animations, timers) go on for a while before the screen is read. */
    private fun settle() = repeat(15) {
        Thread.sleep(100)
        tick()
    }

    private val started = System.nanoTime()

    /**
     * The device's clocks follow the real time, each moved up to it and never past it: the main
     * looper's is the time of day, Compose's counts from the start.
     */
    private fun tick() {
        runCatching {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((System.currentTimeMillis() - SystemClock.uptimeMillis()).coerceAtLeast(0)))
            val behind = (System.nanoTime() - started) / 1_000_000 - compose.mainClock.currentTime
            if (behind > 0) compose.mainClock.advanceTimeBy(behind)
            compose.waitForIdle()
        }
    }

    /** The controls of the last show, in its order: tap #N. */
    private val numbered = mutableListOf<Int>()

    /** The text field chosen with field N. */
    private var focused: Int? = null

    private fun withId(id: Int) = SemanticsMatcher("#$id") { it.id == id }

    /**
     * The control #N of the last show, or the first one showing [target] in the topmost window (a
     * control showing just that before one showing more), scrolled into view.
     */
    private fun control(target: String): SemanticsNodeInteraction {
        val matches = if (target.startsWith("#")) {
            listOf(withId(numbered.getOrNull(target.drop(1).toInt() - 1) ?: error("No control $target; show numbers them.")))
        } else {
            listOf(false, true).map { part -> hasText(target, part, ignoreCase = true) or hasContentDescription(target, part, ignoreCase = true) }
        }
        if (compose.onAllNodes(matches.last()).fetchSemanticsNodes().isEmpty()) {
            // Not on screen yet: scroll the lists until it is.
            val lists = compose.onAllNodes(hasScrollAction())
            lists.fetchSemanticsNodes().indices.reversed().firstOrNull { runCatching { lists[it].performScrollToNode(matches.last()) }.isSuccess }
        }
        val node = inTopWindow(matches.map { it and hasClickAction() } + matches) ?: error("Nothing shows \"$target\".")
        runCatching { node.performScrollTo() }
        return node
    }

    /** The first list of the topmost window that has one: a sheet's, dialog's or popup's before the screen's. */
    private fun list() = inTopWindow(listOf(hasScrollAction())) ?: error("No list on screen.")

    /** The first node of the topmost window that has any: of the first of [matchers] that matches there. */
    private fun inTopWindow(matchers: List<SemanticsMatcher>) = compose.onAllNodes(isRoot()).fetchSemanticsNodes().reversed().firstNotNullOfOrNull { root ->
        matchers.map { compose.onAllNodes(it and hasAnyAncestor(withId(root.id))) }.firstOrNull { it.fetchSemanticsNodes().isNotEmpty() }?.get(0)
    }

    private fun field(): SemanticsNodeInteraction {
        focused?.let { id -> compose.onAllNodes(withId(id) and hasSetTextAction()).takeIf { it.fetchSemanticsNodes().isNotEmpty() }?.let { return it[0] } }
        return compose.onAllNodes(hasSetTextAction() and isFocused()).let {
            if (it.fetchSemanticsNodes().isNotEmpty()) it[0] else compose.onAllNodes(hasSetTextAction())[0]
        }
    }

    private var toastsShown = 0

    private fun show() {
        println("────────────────────────────────────────")
        numbered.clear()
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { print(it, 0) }
        // The toast the app showed since (the latest of them).
        if (ShadowToast.shownToastCount() > toastsShown) println("Toast: ${ShadowToast.getTextOfLatestToast()}")
        toastsShown = ShadowToast.shownToastCount()
    }

    private fun print(node: SemanticsNode, depth: Int) {
        val c = node.config
        val texts = c.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            c.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") }.orEmpty() +
            c.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "($it)" }
        val marks = buildList {
            if (SemanticsActions.SetText in c || SemanticsActions.OnClick in c) {
                numbered += node.id
                add((if (SemanticsActions.SetText in c) "field #" else "button #") + numbered.size)
            }
            c.getOrNull(SemanticsProperties.ToggleableState)?.let { add(if (it == ToggleableState.On) "on" else "off") }
            if (c.getOrNull(SemanticsProperties.Selected) == true) add("selected")
            if (SemanticsProperties.Disabled in c) add("disabled")
        }
        var next = depth
        if (texts.isNotEmpty() || marks.isNotEmpty()) {
            println("  ".repeat(depth) + texts.joinToString(" ") + if (marks.isEmpty()) "" else "  <${marks.joinToString()}>")
            next = depth + 1
        }
        node.children.forEach { print(it, next) }
    }

    /** Prints the activities the app started since the last call: links, shares, pickers. */
    private fun opened() {
        // Robolectric hands them out newest first.
        val started = generateSequence { Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        for (intent in started.reversed()) {
            // A share sheet carries what it shares in its own intent.
            val shared = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
            println(listOfNotNull(intent.action, intent.dataString, intent.type).joinToString(" "))
            shared?.let { println("  shares: " + listOfNotNull(it.action, it.type, it.getStringExtra(Intent.EXTRA_TEXT),
                it.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)?.let { uri -> "file $uri" }).joinToString(" ")) }
        }
        if (started.isEmpty()) println("Nothing opened.")
    }

    private fun clip() {
        val clip = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        println(if (clip == null || clip.itemCount == 0) "The clipboard is empty." else (0 until clip.itemCount).joinToString("\n") { clip.getItemAt(it).text ?: "" })
    }

    /** Answers the file picker the app has open with [file]: the app opens it, or saves into it. */
    private fun pick(scenario: ActivityScenario<MainActivity>, file: File) = scenario.onActivity { activity ->
        val shadow = Shadows.shadowOf(activity)
        val request = shadow.nextStartedActivityForResult ?: error("No file picker is open.")
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Draws every window (dialogs included) the way the screen shows them. */
    private fun png(file: File) {
        val roots = rootViews()
        val screen = roots.first()
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (view in roots) {
            val at = IntArray(2).also(view::getLocationOnScreen)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun rootViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        return views.filter { it.isShown && it.width > 0 }
    }
}

/**
 * Makes the first native graphics calls on the main thread: the native runtime sets itself up in
 * whichever thread comes first, and an image loader's thread cannot find the JDK classes it needs.
 */
fun warmUpGraphics() {
    val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).drawColor(android.graphics.Color.BLACK)
    val png = java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    android.graphics.BitmapFactory.decodeByteArray(png, 0, png.size)
    bitmap.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(16))
    bitmap.copyPixelsFromBuffer(java.nio.IntBuffer.allocate(4))
}
