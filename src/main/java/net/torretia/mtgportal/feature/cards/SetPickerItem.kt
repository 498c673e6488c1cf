package net.torretia.mtgportal.feature.cards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.model.SetCode
import net.torretia.mtgportal.core.network.dto.SetDto
import net.torretia.mtgportal.core.ui.components.SetSymbol
import net.torretia.mtgportal.core.ui.theme.PortalColors

/**
 * Renders one set-picker row with the set icon, name and code. Entries are (code, name) pairs, and
 * a tap picks the code.
 */
class SetPickerItem(
    private val items: List<Pair<String, String>>,
    private val onPick: (String) -> Unit,
    private val setIndex: Map<String, SetDto>,
    private val images: State<ImageUrls>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        it: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)179@8971L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Compares the scope only when the caller has not already settled it, and records it as
        // changed (0x4) or unchanged (0x2).
        if (changed and 0x6 == 0) {
            dirty = dirty or (if (composer.changed(it)) 0x4 else 0x2)
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Skips the row when neither the scope nor the index changed and the composer allows
        // skipping.
        if (!composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                802480018,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:179)",
            )
        }
        val entry: Pair<String, String> = items[index]
        composer.startReplaceGroup(1774548970)
        sourceInformation(composer, "C*633@30327L16,632@30260L611:CardsScreen.kt#cyg1n0")
        val code: String = entry.component1()
        val name: String = entry.component2()
        // The code is normalised with SetCode.key to match the index keys; icon is null at least
        // when no set matches.
        val icon: String? = setIndex.get(SetCode.key(code))?.iconSvgUri
        val dim: Color = PortalColors.textDim
        // Remembered click handler that picks this set code
        sourceInformationMarkerStart(composer, 2135455046, "CC(remember):CardsScreen.kt#9igjgp")
        // Rebuilt when the callback or the code changes, so a reused row never picks the previous
        // code.
        val invalid = composer.changed(onPick) or composer.changed(code)
        var click: Any? = composer.rememberedValue()
        if (invalid || click === Composer.Empty) {
            click = SetPickClick(onPick, code)
            composer.updateRememberedValue(click)
        }
        sourceInformationMarkerEnd(composer)
        // The padding comes after clickable, so it lies inside the tap area. The name has weight 1
        // and ellipsizes on one line, which keeps the code visible at the end.
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable(
                    onClick = click as Function0<Unit>,
                )
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = { rowScope: RowScope, _: Composer, _: Int ->
                SetSymbol(
                    url = images.value.setIcon(icon),
                    code = null,
                    size = 18.dp,
                    `$composer` = composer,
                    `$changed` = 0x1b0,
                    `$default` = 0x0,
                )
                Spacer(
                    modifier = Modifier.width(10.dp),
                    `$composer` = composer,
                    `$changed` = 0x6,
                )
                Text(
                    text = name,
                    modifier = with(rowScope) { Modifier.weight(1f) },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    `$composer` = composer,
                    `$changed` = 0x0,
                    `$changed1` = 0x6180,
                    `$default` = 0x3affc,
                )
                Text(
                    text = code,
                    color = dim,
                    fontSize = 12.sp,
                    `$composer` = composer,
                    `$changed` = 0x6000,
                    `$changed1` = 0x0,
                    `$default` = 0x3ffea,
                )
            },
            `$composer` = composer,
            `$changed` = 0x180,
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
