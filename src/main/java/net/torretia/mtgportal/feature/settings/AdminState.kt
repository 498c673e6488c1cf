package net.torretia.mtgportal.feature.settings

import net.torretia.mtgportal.core.network.dto.StatusDto

/** Admin UI state: server status, busy flag and an optional message. */
public data class AdminState(
  val status: StatusDto? = null,
  val busy: Boolean = false,
  val message: String? = null,
)
