package net.torretia.mtgportal.feature.cards

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.model.SetCode
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.SelectionRowDto
import net.torretia.mtgportal.core.network.dto.SetDto

/**
 * Renders one card cell. Every cell shares the same selecting and selected states, so a toggle in
 * one cell shows in the others.
 */
class CardGridItem(
    private val items: List<CardGroupDto>,
    private val unlocked: Boolean,
    private val selecting: MutableState<Boolean>,
    private val selected: MutableState<Map<String, List<SelectionRowDto>>>,
    private val st: State<CardsUiState>,
    private val images: State<ImageUrls>,
    private val onOpenCard: (CardGroupDto) -> Unit,
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        // The index must be within items, or this throws.
        val dto: CardGroupDto = items[index]
        // Remembered selection toggle, recreated only when the card changes
        val toggle = remember(dto) { ToggleSelection(dto, selecting, selected) }
        // Null when the card's set code, normalised by SetCode.key, is not in the loaded sets;
        // CardTile then gets a null set.
        val set: SetDto? = st.value.sets[SetCode.key(dto.setCode)]
        val img: ImageUrls = images.value
        // Read on every run, so the highlight follows the shared selection map.
        val isSelected: Boolean = selected.value.containsKey(dto.key)
        // Tap toggles the selection while selecting, otherwise opens the card. Recreated when the
        // toggle or the card changes, so a reused cell never acts on an earlier card; selecting
        // is read at tap time, so switching modes does not need a new handler.
        val open = remember(toggle, dto) { GroupClickHandler(toggle, onOpenCard, dto, selecting) }
        // Long-press selection is offered only when unlocked; otherwise the tile gets no
        // long-click handler.
        val longClick: (() -> Unit)? = if (unlocked) toggle else null
        CardTile(
            group = dto,
            set = set,
            img = img,
            selected = isSelected,
            onClick = open,
            onLongClick = longClick,
        )
    }
}
