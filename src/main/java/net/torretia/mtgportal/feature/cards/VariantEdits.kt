package net.torretia.mtgportal.feature.cards

import net.torretia.mtgportal.core.network.dto.CollectionRowDto
import net.torretia.mtgportal.core.network.dto.VariantDto

/**
 * Applies a successful collectionWrite server response back into a group's [variants]:
 *  - variants whose id is in [removed] are dropped first
 *  - [row] == null → only those drops apply
 *  - existing variant (same id) → replace with the returned row, keeping its other fields
 *  - new variant → append; market price taken from an existing variant of the same foil, if any
 */
fun applyWrite(
    variants: List<VariantDto>,
    row: CollectionRowDto?,
    removed: Set<Long> = emptySet(),
): List<VariantDto> {
    // Removals are applied before the upsert, so a row whose id is also in removed is added back.
    var list = variants.filter { it.id !in removed }
    if (row == null) return list
    // Searches the unfiltered variants, so a just-removed variant of the same foil can still
    // supply the market price.
    val sameFoilExisting = variants.firstOrNull { it.foil == row.foil }

    val existing = list.firstOrNull { it.id == row.id }
    // copy overwrites only the row's fields. An existing variant keeps its price and purchase
    // details, and a new one gets the borrowed price.
    val updated = (existing ?: VariantDto(marketPrice = sameFoilExisting?.marketPrice)).copy(
        id = row.id,
        origin = row.origin,
        language = row.language,
        foil = row.foil,
        condition = row.condition,
        quantity = row.quantity,
        binderName = row.binderName,
        binderType = row.binderType,
    )
    // An existing variant is replaced in place to keep its list position. A new one goes last.
    return if (existing != null) list.map { if (it.id == row.id) updated else it }
    else list + updated
}
