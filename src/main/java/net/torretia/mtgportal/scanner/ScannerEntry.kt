package net.torretia.mtgportal.scanner

import androidx.compose.runtime.Composable

/**
 * How the scanner hands its UI to the host app: a single composable that renders the
 * scanner screen, reporting a [ScanSessionResult] through [Screen]'s `onResult` or
 * leaving through `onClose`.
 */
interface ScannerEntry {
    /**
     * Renders from composition; results reach the host only through these two callbacks.
     */
    @Composable
    fun Screen(
        onResult: (ScanSessionResult) -> Unit,
        onClose: () -> Unit,
    )
}
