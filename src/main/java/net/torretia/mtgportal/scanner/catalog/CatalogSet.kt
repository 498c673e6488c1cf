package net.torretia.mtgportal.scanner.catalog

/**
 * year uses only the first four characters of releasedAt, so a non-numeric prefix gives null.
 */
data class CatalogSet(
    val code: String,
    val name: String,
    val releasedAt: String, // starts with the four-digit year
    val cardCount: Int,
    val setType: String,
) {
    /** Release year, or null if it can't be parsed. */
    val year: Int? get() = releasedAt.take(4).toIntOrNull()
}
