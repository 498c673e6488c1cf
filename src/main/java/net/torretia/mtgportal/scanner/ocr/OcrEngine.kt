/*
 * Runs ML Kit Latin text recognition on a card bitmap and suspends until its task completes,
 * returning each line's text with its left edge, vertical centre and height divided by the bitmap
 * size.
 */
package net.torretia.mtgportal.scanner.ocr

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * On-device text recognition.
 */
class OcrEngine {
    /**
     * One client serves every read until close releases it.
     */
    private val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    /**
     * Recognize a card image with line geometry. Coordinates are normalized (0..1) to the
     * bitmap size.
     */
    suspend fun read(card: Bitmap): List<OcrLine> = suspendCancellableCoroutine { cont ->
        val w = card.width
        val h = card.height
        recognizer.process(InputImage.fromBitmap(card, 0))
            .addOnSuccessListener { text ->
                val out = mutableListOf<OcrLine>()
                for (block in text.textBlocks) {
                    for (line in block.lines) {
                        // Lines without a bounding box are dropped.
                        val b = line.boundingBox ?: continue
                        // For a 600x800 bitmap, a box with left 60, top 100, bottom 140 gives x
                        // 0.1, y 0.15, h 0.05.
                        out += OcrLine(
                            text = line.text,
                            x = b.left.toFloat() / w,
                            y = b.exactCenterY() / h,
                            h = b.height().toFloat() / h
                        )
                    }
                }
                // An image with no text yields an empty list, not an error.
                cont.resume(out)
            }
            .addOnFailureListener { cont.resumeWithException(it) }
    }

    fun close() = recognizer.close()
}
