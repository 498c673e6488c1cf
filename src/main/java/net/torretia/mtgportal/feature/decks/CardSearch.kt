package net.torretia.mtgportal.feature.decks

import androidx.compose.runtime.MutableState
import net.torretia.mtgportal.core.network.dto.CardsPageDto
import net.torretia.mtgportal.di.AppContainer

/** Finds cards for adding to an open deck. */
internal suspend fun searchCards(container: AppContainer, query: MutableState<String>): CardsPageDto =
    container.api.cards(
        q = query.value.trim(),
        sort = "name", limit = 40,
    )
