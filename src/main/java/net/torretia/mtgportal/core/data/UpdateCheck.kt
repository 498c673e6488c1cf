package net.torretia.mtgportal.core.data

import kotlinx.serialization.Serializable

/** The release the portal offers under `/download/magic-portal.json`. */
@Serializable
data class AppRelease(val versionCode: Int, val versionName: String = "")

/** Where the update check stands. */
sealed interface UpdateCheck {
    data object Idle : UpdateCheck
    data object Running : UpdateCheck
    data object UpToDate : UpdateCheck
    data object Unavailable : UpdateCheck
    data class Available(val release: AppRelease) : UpdateCheck
}
