package net.torretia.mtgportal.feature.cards

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.model.SetCode
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.SetDto

/**
 * Renders one card cell. Every cell shares the same selecting and selected states, so a toggle in
 * one cell shows in the others.
 */
class CardGridItem(
    private val items: List<CardGroupDto>,
    private val unlocked: Boolean,
    private val selecting: MutableState<Boolean>,
    private val selected: MutableState<Map<String, Any>>,
    private val st: State<CatalogState>,
    private val images: State<ImageUrls>,
    private val onOpenCard: (CardGroupDto) -> Unit,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        it: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)684@31404L22:LazyGridDsl.kt#7791vq")
        var dirty: Int = changed
        // Compares the scope only when the caller has not already settled it, and records it as
        // changed (0x4) or unchanged (0x2).
        if (changed and 0x6 == 0) {
            dirty = dirty or (if (composer.changed(it)) 0x4 else 0x2)
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Skips the whole cell when neither the scope nor the index changed and the composer
        // allows skipping.
        if (!composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1117249557,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:684)",
            )
        }
        // The index must be within items, or this throws.
        val dto: CardGroupDto = items[index]
        composer.startReplaceGroup(2030502892)
        sourceInformation(composer, "CN(g)*222@10645L164,229@10980L46,226@10826L285:CardsScreen.kt#cyg1n0")
        // Remembered selection toggle, recreated only when the card changes
        sourceInformationMarkerStart(composer, 2005162844, "CC(remember):CardsScreen.kt#9igjgp")
        val toggleInvalid = composer.changedInstance(dto)
        var toggleValue: Any? = composer.rememberedValue()
        if (toggleInvalid || toggleValue === Composer.Empty) {
            toggleValue = CardToggle(dto, selecting, selected)
            composer.updateRememberedValue(toggleValue)
        }
        val toggle: Function0<Unit> = toggleValue as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        // Null when the card's set code, normalised by SetCode.key, is not in the loaded sets;
        // CardTile then gets a null set.
        val set: SetDto? = st.value
            .sets.get(SetCode.key(dto.setCode))
        val img: ImageUrls = images.value
        // Read on every run, so the highlight follows the shared selection map.
        val isSelected: Boolean = selected.value.containsKey(dto.key)
        // Tap toggles the selection while selecting, otherwise opens the card
        sourceInformationMarkerStart(composer, 2005173446, "CC(remember):CardsScreen.kt#9igjgp")
        // Recreated when the toggle or the card changes, so a reused cell never acts on an earlier
        // card.
        val openInvalid = composer.changed(toggle) or composer.changedInstance(dto)
        var openValue: Any? = composer.rememberedValue()
        if (openInvalid || openValue === Composer.Empty) {
            // selecting is read at tap time, not when this is remembered, so switching modes does
            // not need a new handler.
            openValue = {
                if (selecting.value) {
                    toggle.invoke()
                } else {
                    onOpenCard.invoke(dto)
                }
            }
            composer.updateRememberedValue(openValue)
        }
        val open: Function0<Unit> = openValue as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        // Long-press selection is offered only when unlocked; otherwise the tile gets no
        // long-click handler.
        val longClick: Function0<Unit>?
        if (unlocked) {
            longClick = toggle
        } else {
            longClick = null
        }
        CardTile(
            group = dto,
            set = set,
            img = img,
            selected = isSelected,
            onClick = open,
            onLongClick = longClick,
            `$composer` = composer,
            `$changed` = CardGroupDto.`$stable` or (SetDto.`$stable` shl 0x3) or (ImageUrls.`$stable` shl 0x6),
            `$default` = 0x0,
        )
        // Closes the group opened for this card; it must pair with startReplaceGroup on every path
        // that reaches it.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
