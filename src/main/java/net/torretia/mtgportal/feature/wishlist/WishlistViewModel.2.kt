package net.torretia.mtgportal.feature.wishlist

import net.torretia.mtgportal.core.network.dto.WishlistInputDto
import net.torretia.mtgportal.core.network.dto.WishlistItemDto

/**
 * State keys: target | upgrade | missing; any other value keeps every item.
 * Sort keys: added | name | change-asc | price-asc | price-desc.
 */
fun filterWishlist(items: List<WishlistItemDto>, query: String, state: String, sort: String): List<WishlistItemDto> {
    // A blank query after trimming keeps every item. Otherwise matching ignores case and checks
    // name or note.
    val s = query.trim().lowercase()
    val out = items
        .filter { s.isEmpty() || it.name.lowercase().contains(s) || it.note.lowercase().contains(s) }
        .filter {
            when (state) {
                "target" -> it.targetMet
                "upgrade" -> it.needsUpgrade
                "missing" -> it.ownedQuantity == 0
                else -> true
            }
        }
    // Missing prices sort as 0.0, with name breaking ties. Missing changePct sorts last as 1e9.
    // Unknown keys keep filter order.
    return when (sort) {
        "name" -> out.sortedBy { it.name }
        "price-asc" -> out.sortedWith(compareBy({ it.price ?: 0.0 }, { it.name }))
        "price-desc" -> out.sortedWith(compareByDescending<WishlistItemDto> { it.price ?: 0.0 }.thenBy { it.name })
        "change-asc" -> out.sortedBy { it.changePct ?: 1e9 } // falling prices first
        "added" -> out.sortedByDescending { it.added }
        else -> out
    }
}

fun WishlistItemDto.toInput() =
    WishlistInputDto(name, setCode, collectorNumber, targetEur, minCondition, note, priority)
