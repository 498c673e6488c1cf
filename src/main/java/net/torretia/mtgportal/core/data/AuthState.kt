package net.torretia.mtgportal.core.data

/** Where the server stands and what we can do, as probed from its side. */
sealed interface AuthState {
    /** Not probed yet, or the probe failed. */
    data object Unknown : AuthState
    /** Server has no password: everything works without auth. */
    data object Open : AuthState
    /** Server is protected and we hold a valid password. */
    data object Unlocked : AuthState
    /** Server is protected and we don't have (or could not use) a password. */
    data object Locked : AuthState
}
