// Stand-in for ML Kit's Latin TextRecognizerOptions. See README, "Stand-ins".
package com.google.mlkit.vision.text.latin

class TextRecognizerOptions private constructor() {
    companion object {
        @JvmField
        val DEFAULT_OPTIONS = TextRecognizerOptions()
    }
}
