/*
 * Keeps app settings in a preferences DataStore and mirrors each one in a StateFlow or map, so
 * callers can read current values without suspending. The constructor blocks once to read the
 * stored preferences, which seeds every flow and the sort map. Each setter writes to the store
 * first and then updates its flow. The upload password is stored encrypted through SecretStore but
 * exposed as plaintext.
 */
package net.torretia.mtgportal.core.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class SettingsRepository(
    private val context: Context,
    private val defaultBaseUrl: String,
    private val secrets: SecretStore,
) {
    private val baseUrlKey = stringPreferencesKey("base_url")
    private val secretKey = stringPreferencesKey("upload_password")
    private val editionTypesKey = stringPreferencesKey("editions_type_filter")
    private val lastBinderKey = stringPreferencesKey("last_scan_binder")
    private val pendingExportKey = stringPreferencesKey("pending_export")

    // Read once at startup so StateFlows start with the persisted value.
    private val prefs: Preferences = runBlocking { context.settingsStore.data.first() }

    private val _baseUrl = MutableStateFlow(prefs[baseUrlKey] ?: defaultBaseUrl)
    /**
     * The stored value is ciphertext, so it is decrypted once here and the flow only ever holds
     * the plain password.
     */
    private val _secret = MutableStateFlow(prefs[secretKey]?.let { secrets.decrypt(it) })
    private val _editionTypes = MutableStateFlow(prefs[editionTypesKey])
    private val _lastBinder = MutableStateFlow(prefs[lastBinderKey])
    private val _pendingExport = MutableStateFlow(prefs[pendingExportKey])

    // Persisted sort per page, keyed by page name without the prefix.
    private val sorts: MutableMap<String, String> = prefs.asMap().entries
        .filter { it.key.name.startsWith(SORT_PREFIX) }
        .associate { it.key.name.removePrefix(SORT_PREFIX) to it.value.toString() }
        .toMutableMap()

    val baseUrl = _baseUrl.asStateFlow()
    /**
     * setBaseUrl never stores an empty value, so this is false only when nothing was saved and
     * defaultBaseUrl is empty.
     */
    val hasServer: Boolean get() = _baseUrl.value.isNotEmpty()
    val secret = _secret.asStateFlow()
    val editionTypes = _editionTypes.asStateFlow()
    val lastBinder = _lastBinder.asStateFlow()
    val pendingExport = _pendingExport.asStateFlow()

    suspend fun setBaseUrl(url: String) {
        val normalized = normalizeUrl(url).ifEmpty { defaultBaseUrl }
        if (normalized.isEmpty()) return
        context.settingsStore.edit { it[baseUrlKey] = normalized }
        _baseUrl.value = normalized
    }

    suspend fun setSecret(pw: String?) {
        context.settingsStore.edit {
            // A null or empty password removes the key rather than storing an encrypted empty
            // string.
            if (pw.isNullOrEmpty()) it.remove(secretKey) else it[secretKey] = secrets.encrypt(pw)
        }
        // The flow is set to null for empty input, matching the removed key, so the flow and the
        // store stay consistent.
        _secret.value = if (pw.isNullOrEmpty()) null else pw
    }

    suspend fun setEditionTypes(encoded: String) {
        context.settingsStore.edit { it[editionTypesKey] = encoded }
        _editionTypes.value = encoded
    }

    suspend fun setLastBinder(encoded: String) {
        context.settingsStore.edit { it[lastBinderKey] = encoded }
        _lastBinder.value = encoded
    }

    suspend fun setPendingExport(encoded: String) {
        context.settingsStore.edit { it[pendingExportKey] = encoded }
        _pendingExport.value = encoded
    }

    /** Last sort saved for [page], or null if none was saved. */
    fun sortFor(page: String): String? = sorts[page]

    suspend fun setSort(page: String, sort: String) {
        // An unchanged sort skips the disk write. The map is updated before the edit, so sortFor
        // returns the new value even if the write fails.
        if (sorts[page] == sort) return
        sorts[page] = sort
        context.settingsStore.edit { it[stringPreferencesKey(SORT_PREFIX + page)] = sort }
    }

    companion object {
        private const val SORT_PREFIX = "sort_"

        /** Trims whitespace and trailing slashes; prefixes https:// when no scheme is given. */
        fun normalizeUrl(input: String): String {
            val trimmed = input.trim().trimEnd('/')
            if (trimmed.isEmpty()) return trimmed
            return if ("://" in trimmed) trimmed else "https://$trimmed"
        }
    }
}
