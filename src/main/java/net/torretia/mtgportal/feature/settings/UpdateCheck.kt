package net.torretia.mtgportal.feature.settings

import net.torretia.mtgportal.core.data.UpdateRepository

/**
 * Runs a manual update check and nothing more: it only calls the
 * repository's `check` and never applies an update.
 */
suspend fun checkUpdates(updates: UpdateRepository) {
    // Any exception from check reaches the caller; nothing here catches it.
    updates.check()
}
