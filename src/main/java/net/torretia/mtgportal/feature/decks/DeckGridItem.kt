/*
 * Draws one card group as a grid tile: its small image, a copy-count badge in the top-right
 * corner, and a tap target that opens the card sheet. The caller passes an index into visible, and
 * the image URLs come from a State, so the tile redraws when they change.
 */
package net.torretia.mtgportal.feature.decks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.ui.components.Badge
import net.torretia.mtgportal.core.ui.components.CardImage
import net.torretia.mtgportal.core.ui.theme.PortalColors

@Composable
// A grid of thumbnails with a ×Qty counter.
fun LazyGridItemScope.DeckGridItem(
    i: Int,
    visible: List<CardGroupDto>,
    open: MutableState<DeckLogic.Entry?>,
    images: State<ImageUrls>,
) {
    // i must be a valid index into visible, because an out-of-range index throws here.
    val g = visible[i]
    Box(
        contentAlignment = Alignment.TopStart,
        // Tapping a tile opens the card sheet for this group alone.
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp).clickable {
            // Setting open is what shows the sheet. Its entry holds a one-item list, so other
            // groups that share this name are left out.
            open.value = DeckLogic.Entry(g.name, listOf(g))
        },
    ) {
        // Reading images.value here subscribes the tile to URL changes.
        CardImage(
            url = images.value.card(g.imageId, ImageUrls.Size.SMALL),
            contentDescription = g.name,
            modifier = Modifier.fillMaxWidth(),
        )

        if (g.totalQty > 1) {
            // Copy count, shown only when there is more than one.
            Badge(
                "×${g.totalQty}",
                PortalColors.accent,
                Modifier.align(Alignment.TopEnd).padding(4.dp),
            )
        }
    }
}
