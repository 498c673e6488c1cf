package net.torretia.mtgportal.harness

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import android.Manifest
import java.io.File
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
  show              print the screen's text tree
  tap TEXT          tap the first control showing TEXT (case-insensitive, part of it is enough)
  type TEXT         type TEXT into the focused text field (else the first one)
  clear             empty that text field
  enter             press the keyboard's action key in that field
  field N           focus text field N (1 = first)
  up / down         scroll the screen's first list up / down
  back              the back key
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
            println("Portal stand-in: ${portal.url}" + (portal.password?.let { " (password: $it)" } ?: " (open)"))
            println(HELP)
            warmUpGraphics()
            // The device allows the camera, as a user would when the scanner asks.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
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
                    if (next == null) compose.waitForIdle()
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
                        "tap" -> tap(arg)
                        "type" -> field().performTextInput(arg)
                        "clear" -> field().performTextClearance()
                        "enter" -> field().performImeAction()
                        "field" -> compose.onAllNodes(hasSetTextAction())[arg.toInt() - 1].performClick()
                        "up" -> compose.onAllNodes(hasScrollAction())[0].performTouchInput { swipeDown() }
                        "down" -> compose.onAllNodes(hasScrollAction())[0].performTouchInput { swipeUp() }
                        "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                        "png" -> { settle(); png(File(arg.ifEmpty { "screen.png" })); continue }
                        "wait" -> repeat(15) { compose.waitForIdle(); Thread.sleep(100) }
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

    /** Lets the app's work (network, animations) finish before the screen is read. */
    private fun settle() = repeat(15) {
        compose.waitForIdle()
        Thread.sleep(100)
    }

    private fun tap(text: String) {
        val match = hasText(text, substring = true, ignoreCase = true)
        if (compose.onAllNodes(match).fetchSemanticsNodes().isEmpty()) {
            // Not on screen yet: scroll the lists until it is.
            val lists = compose.onAllNodes(hasScrollAction())
            lists.fetchSemanticsNodes().indices.reversed().firstOrNull { runCatching { lists[it].performScrollToNode(match) }.isSuccess }
        }
        val clickable = compose.onAllNodes(hasText(text, substring = true, ignoreCase = true) and hasClickAction())
        val nodes = clickable.fetchSemanticsNodes()
        if (nodes.isNotEmpty()) clickable[0].performClick()
        else compose.onAllNodes(hasText(text, substring = true, ignoreCase = true))[0].performClick()
    }

    private fun field() = compose.onAllNodes(hasSetTextAction() and isFocused()).let {
        if (it.fetchSemanticsNodes().isNotEmpty()) it[0] else compose.onAllNodes(hasSetTextAction())[0]
    }

    private fun show() {
        println("────────────────────────────────────────")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { print(it, 0) }
    }

    private fun print(node: SemanticsNode, depth: Int) {
        val c = node.config
        val texts = c.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            c.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") }.orEmpty() +
            c.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "($it)" }
        val marks = buildList {
            if (SemanticsActions.SetText in c) add("field")
            else if (SemanticsActions.OnClick in c) add("button")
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
