package net.torretia.mtgportal.feature.deckchecker

import androidx.compose.runtime.Stable
import net.torretia.mtgportal.core.network.ApiResult

/** Deck Checker state. [lines] is null until a check runs; [error] only on a failed check. */
@Stable
data class DeckState(
    val checking: Boolean = false,
    val lines: List<DeckLine>? = null,
    val error: ApiResult<*>? = null,
    val bulkRunning: Boolean = false,
    /** (added, failed) after an "Add all missing to wishlist" pass. */
    val bulkResult: Pair<Int, Int>? = null,
)
