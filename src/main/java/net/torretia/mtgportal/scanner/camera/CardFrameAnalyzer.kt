/*
 * Passes camera frames to onFrame one at a time, as upright bitmaps of their crop rectangle. A
 * shared busy flag drops frames while one is pending. cutCard then cuts the guide area from such a
 * frame.
 */
package net.torretia.mtgportal.scanner.camera

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import java.util.concurrent.atomic.AtomicBoolean

/** Passes on at most one frame at a time. */
class CardFrameAnalyzer(
    private val busy: AtomicBoolean,
    private val onFrame: (Bitmap) -> Unit,
) : ImageAnalysis.Analyzer {

    override fun analyze(image: ImageProxy) {
        image.use {
            // A frame that arrives while the flag is set is closed unused by use.
            if (!busy.compareAndSet(false, true)) return
            val bitmap = try { it.visible() } catch (_: RuntimeException) {
                // On a failed conversion the flag is released so later frames are not blocked.
                busy.set(false); return
            }
            // The flag stays set after onFrame returns, so whoever shares it must clear it.
            onFrame(bitmap)
        }
    }

    /** The frame's crop rectangle, rotated upright. */
    private fun ImageProxy.visible(): Bitmap {
        val bitmap = toBitmap()
        val r = cropRect
        val m = Matrix().apply { postRotate(imageInfo.rotationDegrees.toFloat()) }
        // createBitmap can return its source unchanged, hence the identity check before recycling.
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height(), m, true)
            .also { if (it !== bitmap) bitmap.recycle() }
    }
}

/** Cuts the guide rectangle out of a frame. */
fun cutCard(frame: Bitmap): Bitmap {
    val r = GuideFrame.rect(frame.width.toFloat(), frame.height.toFloat())
    return Bitmap.createBitmap(frame, r.left.toInt(), r.top.toInt(), r.width.toInt(), r.height.toInt())
}
