package net.torretia.mtgportal.scanner.camera

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import kotlin.math.roundToInt

object CameraChoices {

    /** Enumerate the available back lenses, deduplicated by focal length.
     *
     * A logical multi-camera is represented by its physical lenses; any other back camera by itself. */
    fun list(infos: List<CameraInfo>): List<CameraChoice> {
        val back = infos.filter { it.lensFacing == CameraSelector.LENS_FACING_BACK }
        if (back.isEmpty()) return emptyList()
        // Normalize zoom against a single base: the first back camera's equivalent focal length.
        val base = equivalentFocal(back.first()) ?: return emptyList()
        val candidates = mutableListOf<Pair<Float, CameraChoice>>() // (focal, choice)
        for (li in back) {
            val lid = Camera2CameraInfo.from(li).cameraId
            // Any failure here treats the camera as having no physical lenses, so it is listed as
            // itself.
            val physicals = runCatching { li.physicalCameraInfos }.getOrDefault(emptySet())
            if (physicals.size > 1) {
                // The logical multi-camera: one entry per physical lens, keyed "logicalId/physicalId".
                for (pi in physicals) {
                    val f = equivalentFocal(pi) ?: continue
                    candidates.add(focal(pi) to CameraChoice("$lid/${Camera2CameraInfo.from(pi).cameraId}", minFocusCm = minFocusCm(pi), zoom = f / base))
                }
            } else {
                val f = equivalentFocal(li) ?: continue
                candidates.add(focal(li) to CameraChoice(lid, minFocusCm = minFocusCm(li), zoom = f / base))
            }
        }
        // Lowest zoom first, dedupe by focal length so duplicates don't show twice.
        val seen = HashSet<Float>()
        // The stable sort runs before the dedupe, so each raw focal length keeps its lowest-zoom
        // entry. Lenses that share a focal length collapse into one even if their sensors differ.
        return candidates.sortedBy { it.second.zoom }
            .filter { seen.add(it.first) }
            .map { it.second }
    }

    /** Build the CameraSelector for a [CameraChoice.key]. null → the default back camera. */
    fun selector(key: String?): CameraSelector {
        if (key == null) return CameraSelector.DEFAULT_BACK_CAMERA
        val logicalId = key.substringBefore('/')
        // A key with no '/', or one ending in '/', pins no physical lens.
        val physicalId = key.substringAfter('/', "").ifEmpty { null }
        val b = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .addCameraFilter { cands ->
                // Filter to the chosen logical camera; a physical lens is pinned via setPhysicalCameraId.
                val hit = cands.filter { Camera2CameraInfo.from(it).cameraId == logicalId }
                // Unknown id → pass through.
                hit.ifEmpty { cands }
            }
        if (physicalId != null) b.setPhysicalCameraId(physicalId)
        return b.build()
    }

    private fun focal(ci: CameraInfo): Float =
        Camera2CameraInfo.from(ci).getCameraCharacteristic(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.minOrNull() ?: 0f

    /** 35mm-equivalent focal length: the shortest focal length scaled by the 35mm diagonal (43.27mm)
     * over the sensor diagonal. Null if the lens doesn't report its sensor size or focal length. */
    private fun equivalentFocal(ci: CameraInfo): Float? {
        val c = Camera2CameraInfo.from(ci)
        val f = focal(ci).takeIf { it > 0f } ?: return null
        val size = c.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE) ?: return null
        val diag = kotlin.math.hypot(size.width.toDouble(), size.height.toDouble()).toFloat()
        // For example, a 4.25mm focal length on a 5.6×4.2mm sensor (7.0mm diagonal) gives 4.25 ×
        // 43.27 / 7.0 ≈ 26.3mm.
        return f * 43.27f / diag
    }

    /** Minimum focus distance in cm, or null. The characteristic is in diopters, so cm = 100 / diopters. */
    private fun minFocusCm(ci: CameraInfo): Int? {
        val c = Camera2CameraInfo.from(ci)
        val diopters = c.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)
        // The negated comparison also rejects NaN. Zero or negative diopters would give an
        // infinite or meaningless distance.
        if (diopters == null || !(diopters > 0f)) return null
        // For example, 10 diopters gives 10 cm and 8 diopters gives 12.5, which rounds to 13 cm.
        return (100f / diopters).roundToInt()
    }
}
