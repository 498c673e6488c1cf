package net.torretia.mtgportal.scanner

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * The scanner's own remembered state — small and device-local, kept in its own
 * "scanner" shared preferences.
 */
class ScannerPrefs(context: Context) {
    /**
     * Kept in a file apart from other preferences; MODE_PRIVATE limits it to this app.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("scanner", Context.MODE_PRIVATE)

    /** The sets the filter remembers, as a set of set codes. Empty on first use. */
    var sets: Set<String>
        get() = prefs.getStringSet(SETS, null)?.toSet().orEmpty()
        set(value) { prefs.edit { putStringSet(SETS, value) } }

    /** The chosen camera; null when none is remembered. */
    var camera: String?
        get() = prefs.getString(CAMERA, null)
        set(value) { prefs.edit { putString(CAMERA, value) } }

    /** Whether the recogniser plays its sound on a match. On by default. */
    var sound: Boolean
        get() = prefs.getBoolean(SOUND, true)
        set(value) { prefs.edit { putBoolean(SOUND, value) } }

    /**
     * Renaming a key strands its stored value; getters then fall back to their defaults.
     */
    private companion object {
        const val SETS = "sets"
        const val CAMERA = "camera"
        const val SOUND = "sound"
    }
}
