/*
 * Draws one row of a lazy list that offers a card variant for adding to a deck, and is used as the
 * per-index item content. The row shows a small card image, the card name, a summary line built
 * from the group and variant fields, and an add button. The click handler is an AddCardsClick
 * built once per combination of its keys. It shares the busy and refresh states with the caller,
 * and busy also decides whether the button is enabled.
 */
package net.torretia.mtgportal.feature.decks

import android.content.Context
import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.model.Language
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.core.ui.components.CardImage
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.di.AppContainer

/**
 * Holds what every row needs. Each entry of items pairs a card group with one of its variants, and
 * the index the list passes in picks the pair.
 */
internal class AddCardsItemContent(
    private val items: List<Pair<CardGroupDto, VariantDto>>,
    private val images: ImageUrls,
    private val coroutineScope: CoroutineScope,
    private val container: AppContainer,
    private val deck: String,
    private val resources: Resources,
    private val context: Context,
    private val busy: MutableState<Boolean>,
    private val refresh: MutableState<Int>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
            // An index outside items throws, so the list's item count must equal items.size.
            val (dto, variant) = items[i]
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(PortalColors.bgCard)
                    .padding(6.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CardImage(images.card(dto.imageId, ImageUrls.Size.SMALL), dto.name, Modifier.width(40.dp))
                // A weight of 1f gives the text column whatever width the 40dp image and the
                // button leave, so a long name is cut with an ellipsis and the button stays in
                // view.
                Column(Modifier.weight(1f)) {
                    Text(
                        dto.name, fontWeight = FontWeight.SemiBold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                    val flag = Language.flag(variant.language)
                    val lang = variant.language.uppercase()
                    // The foil part is added only when foil is neither empty nor "normal". For
                    // example, "etched" gives " · etched", while "" or "normal" gives nothing.
                    val foil = if (variant.foil.isNotEmpty() && variant.foil != "normal") " · ${variant.foil}" else ""
                    // An empty binder name falls back to the localized no-binder text.
                    val binder = variant.binderName.ifEmpty { stringResource(R.string.scan_add_no_binder) }
                    // For example, set "abc", number "12", language "en", foil "normal", an empty
                    // binder and quantity 3 render as "abc #12 · <flag> EN · <no-binder text> ·
                    // ×3".
                    Text(
                        "${dto.setCode} #${dto.collectorNumber} · $flag $lang$foil · $binder · ×${variant.quantity}",
                        color = PortalColors.textDim, fontSize = 12.sp, maxLines = 2,
                    )
                }
                // The button stays disabled while busy is true; AddCardsClick receives the same
                // busy state.
                val enabled = !busy.value
                // The handler is rebuilt only when one of the listed keys changes. busy and
                // refresh are not keys, so the handler keeps the state objects it captured when it
                // was built.
                val onAdd = remember(coroutineScope, container, variant, deck, resources, dto, context) {
                    AddCardsClick(
                        coroutineScope, busy, container, variant, deck, resources,
                        dto, context, refresh,
                    )
                }
                Button(
                    onAdd,
                    enabled = enabled,
                ) { Text(stringResource(R.string.eo_add_button), maxLines = 1) }
            }
        }
}
