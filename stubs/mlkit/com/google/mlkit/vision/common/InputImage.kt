// Stand-in for ML Kit's InputImage (ML Kit's recogniser is native Android code that cannot run on
// this JVM): keeps the members the app calls. See README, "Stand-ins".
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap, val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage = InputImage(bitmap, rotationDegrees)
    }
}
