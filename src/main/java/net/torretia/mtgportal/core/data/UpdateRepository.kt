package net.torretia.mtgportal.core.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * In-app update discovery against the pod's own update server.
 *
 * The pod publishes the newest APK next to a small JSON descriptor under `/download/`. This
 * repository fetches that descriptor and compares its `versionCode` to the running app's. If the
 * pod isn't reachable, the check fails soft to [UpdateCheck.Unavailable] and the user just keeps
 * their current build.
 */
class UpdateRepository(
    private val client: OkHttpClient,
    private val json: Json,
    /** Pod origin (read on every call, so it can change at runtime). */
    private val baseUrl: () -> String,
    /** This install's version code. */
    private val currentVersion: Int,
) {

    private val _state = MutableStateFlow<UpdateCheck>(UpdateCheck.Idle)
    val state: StateFlow<UpdateCheck> = _state.asStateFlow()

    /** Version code whose update banner the user dismissed. */
    private val _dismissed = MutableStateFlow(0)
    val dismissed: StateFlow<Int> = _dismissed.asStateFlow()

    /** The pod-hosted APK URL for download / install hand-off. */
    val apkUrl: String get() = baseUrl().trimEnd('/') + "/download/magic-portal.apk"

    /** Query the pod for a newer release. Safe to call repeatedly; never throws. */
    suspend fun check(): UpdateCheck {
        if (baseUrl().isEmpty()) return UpdateCheck.Idle
        _state.value = UpdateCheck.Running
        val result = withContext(Dispatchers.IO) {
            runCatching {
                val url = (baseUrl().trimEnd('/') + "/download/magic-portal.json").toHttpUrlOrNull()
                    ?: return@runCatching UpdateCheck.Unavailable
                val req = Request.Builder().url(url)
                    .header("Cache-Control", "no-cache") // a stale "no update" would mask new builds
                    .build()
                client.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) return@use UpdateCheck.Unavailable
                    val release = json.decodeFromString(AppRelease.serializer(), resp.body.string())
                    if (release.versionCode > currentVersion) UpdateCheck.Available(release)
                    else UpdateCheck.UpToDate
                }
            }.getOrElse { UpdateCheck.Unavailable } // transport/parse failure → soft, current build
        }
        _state.value = result
        return result
    }

    /** Suppress the banner for [versionCode]. */
    fun dismiss(versionCode: Int) {
        _dismissed.value = versionCode
    }
}
