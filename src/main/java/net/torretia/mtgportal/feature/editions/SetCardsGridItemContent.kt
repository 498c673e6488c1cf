/*
 * Draws one grid cell for a set card from the shared selection, image-URL and opened-card states.
 * It builds a toggle and an open handler for the card and passes both to SetCardTile. Long-press
 * selection is offered only when unlocked is true and the card's owned value is not null.
 */
package net.torretia.mtgportal.feature.editions

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.network.dto.SetCardDto

/** One set-card tile per grid item, with tap handling and a selection toggle for owned cards. */
internal class SetCardsGridItemContent(
    private val items: List<SetCardDto>,
    private val unlocked: Boolean,
    private val selecting: MutableState<Boolean>,
    private val selected: MutableState<Set<String>>,
    private val images: State<ImageUrls>,
    private val opened: MutableState<SetCardDto?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val card = items[i]
        val collNum = card.collectorNumber
        // The toggle is remembered by collector number alone, and the selection set holds
        // collector numbers.
        val toggle = remember(collNum) { toggleCard(collNum, selecting, selected) }
        val urls = images.value
        // Reading selected.value here ties this item to selection changes, so the tile redraws
        // when the set changes.
        val isSelected = collNum in selected.value
        // open captures toggle, so it is rebuilt whenever the card or its toggle changes.
        val open = remember(card, toggle, collNum) {
            openCard(card, toggle, collNum, selecting, opened)
        }
        SetCardTile(
            dto = card,
            urls = urls,
            selected = isSelected,
            onClick = open,
            onLongClick = if (unlocked && card.owned != null) toggle else null,
        )
    }
}
