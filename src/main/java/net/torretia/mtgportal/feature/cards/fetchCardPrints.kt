package net.torretia.mtgportal.feature.cards

import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.PrintDto
import net.torretia.mtgportal.di.AppContainer

/**
 * Fetches every print of the card, looked up by the group's name.
 */
internal suspend fun fetchCardPrints(
    container: AppContainer,
    dto: CardGroupDto,
): List<PrintDto> = container.api.prints(dto.name)
