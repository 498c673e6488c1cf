// Stand-in for ML Kit text recognition: the called members (TextRecognition.getClient, process,
// Text's blocks and lines, close) over Tesseract (tess4j with Debian's libtesseract5 and English
// data), because ML Kit's own recogniser is native Android code. See README, "Stand-ins".
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.awt.image.BufferedImage
import java.util.concurrent.Executors
import net.sourceforge.tess4j.ITessAPI
import net.sourceforge.tess4j.Tesseract

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions): TextRecognizer = TextRecognizer()
}

/** Recognised text: one block per line, as Tesseract reports lines. */
class Text(val text: String, val textBlocks: List<TextBlock>) {
    class TextBlock(val text: String, val boundingBox: Rect?, val lines: List<Line>)
    class Line(val text: String, val boundingBox: Rect?)
}

class TextRecognizer internal constructor() : AutoCloseable {
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "ocr").apply { isDaemon = true } }
    private val tesseract by lazy {
        Tesseract().apply {
            // Without the data path the native library crashes the JVM.
            setDatapath(System.getProperty("tessdata", "/usr/share/tesseract-ocr/5/tessdata"))
            setLanguage("eng")
            setVariable("debug_file", "/dev/null")
        }
    }

    fun process(image: InputImage): Task<Text> {
        val source = TaskCompletionSource<Text>()
        val bitmap = image.bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val w = bitmap.width
        val h = bitmap.height
        worker.execute {
            try {
                source.setResult(recognise(pixels, w, h))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    private fun recognise(pixels: IntArray, w: Int, h: Int): Text {
        // Small print needs the picture at twice the size.
        val img = BufferedImage(w * SCALE, h * SCALE, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until h * SCALE) for (x in 0 until w * SCALE) img.setRGB(x, y, pixels[(y / SCALE) * w + x / SCALE])
        val lines = tesseract.getWords(img, ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE)
            .filter { it.text.isNotBlank() }
            .map { word ->
                val r = word.boundingBox
                Text.Line(word.text.trim(), Rect(r.x / SCALE, r.y / SCALE, (r.x + r.width) / SCALE, (r.y + r.height) / SCALE))
            }
        return Text(lines.joinToString("\n") { it.text }, lines.map { Text.TextBlock(it.text, it.boundingBox, listOf(it)) })
    }

    override fun close() = worker.shutdown()

    private companion object {
        const val SCALE = 2
    }
}
