package net.torretia.mtgportal.feature.settings

import androidx.compose.runtime.MutableState
import net.torretia.mtgportal.core.data.AuthRepository

/**
 * The unlock-dialog submit path: hand the entered password to [onUnlock] and
 * steer the dialog by the result. Ok dismisses, a wrong password shows
 * [wrong], and a failure shows [failed] with its message. The busy flag is
 * cleared in every branch. The messages are passed in as already-resolved
 * strings ("%s" in [failed] stands for the failure detail).
 */
internal suspend fun unlockSubmit(
    pw: MutableState<String>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    onUnlock: suspend (String) -> AuthRepository.UnlockResult,
    onDismiss: () -> Unit,
    wrong: String,
    failed: String,
) {
    // The password is read once, when the call starts; edits made while onUnlock suspends don't
    // change this attempt.
    when (val r = onUnlock(pw.value)) {
        AuthRepository.UnlockResult.Ok -> onDismiss()
        AuthRepository.UnlockResult.WrongPassword -> error.value = wrong
        is AuthRepository.UnlockResult.Failed -> error.value = failed.replace("%s", r.message)
    }
    // Runs after every branch, including Ok, where the dialog has already been dismissed.
    busy.value = false
}
