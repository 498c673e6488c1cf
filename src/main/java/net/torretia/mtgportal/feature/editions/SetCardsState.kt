/*
 * Holds one set's card list result and the set itself; both stay null until assigned.
 */
package net.torretia.mtgportal.feature.editions

import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.SetCardDto
import net.torretia.mtgportal.core.network.dto.SetDto

data class SetCardsState(
    val cards: ApiResult<List<SetCardDto>>? = null,
    val set: SetDto? = null,
)
