/*
 * Holds the dashboard screen's data: the dashboard result, the value history points, and the value
 * movers for the window set by moversDays.
 */
package net.torretia.mtgportal.feature.dashboard

import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.DashboardDto
import net.torretia.mtgportal.core.network.dto.MoversDto
import net.torretia.mtgportal.core.network.dto.ValuePointDto

/**
 * A null dashboard or movers, or an empty history, means nothing has been set yet.
 */
data class DashboardState(
    val dashboard: ApiResult<DashboardDto>? = null,
    val history: List<ValuePointDto> = emptyList(),
    val movers: MoversDto? = null,
    // Active value-movers window in days.
    val moversDays: Int = 30,
)
