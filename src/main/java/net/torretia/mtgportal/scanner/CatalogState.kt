package net.torretia.mtgportal.scanner

/** Loading state of the printing catalog. */
sealed interface CatalogState {
  /**
   * Initial state until the catalog either loads or fails.
   */
  data object Loading : CatalogState
  data class Ready(val printings: Int, val current: Boolean) : CatalogState
  data class Failed(val message: String) : CatalogState
}
