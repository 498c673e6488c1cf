package net.torretia.mtgportal.feature.collection

import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.network.dto.BinderDto

/** Add-to-binder form state: the user's binders, the chosen target, the card condition, and the save lifecycle. */
data class AddUiState(
    val binders: List<BinderDto> = emptyList(),
    val target: BinderTarget = BinderTarget(""),
    val condition: String = "near_mint",
    val save: SaveState = SaveState.Idle,
)
