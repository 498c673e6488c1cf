package net.torretia.mtgportal.feature.collection

import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.network.dto.AddCardsResultDto

/** Result of persisting the accepted scan into the collection. */
sealed interface SaveState {
    data object Idle : SaveState
    data object Saving : SaveState
    /**
     * On success the server result is kept together with the binder the cards went to.
     */
    data class Done(val result: AddCardsResultDto, val target: BinderTarget) : SaveState
    data class Failed(val message: String) : SaveState
}
