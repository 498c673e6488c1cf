/*
 * Renders one tappable printing in the deck cover picker: a cropped card image above a one-line
 * name, inside a rounded card. The card is outlined in the accent colour when its image id matches
 * the current cover. Tapping launches a coroutine in the caller's scope that writes this printing
 * as the deck cover, then dismisses the dialog.
 */
package net.torretia.mtgportal.feature.decks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.di.AppContainer

/**
 * One selectable printing in the cover dialog grid; the current cover is
 * outlined with the accent colour.
 */
@Composable
internal fun CoverDialogItem(
    group: CardGroupDto,
    d: BinderDto?,
    scope: CoroutineScope,
    c: AppContainer,
    deck: String,
    onDismiss: () -> Unit,
    images: ImageUrls,
) {
    // With no binder or no cover, the left side is null, so the item is not outlined unless
    // group.imageId is null too.
    val selected = d?.cover?.imageId == group.imageId
    // The keys cover every captured value, so the lambda is rebuilt only when one of them changes
    // and clickable gets the same instance across recompositions.
    val onClick = remember(scope, c, deck, onDismiss, group) {
        {
            // onDismiss runs only after setDeckCover returns, and the dialog closes whatever the
            // result is.
            scope.launch {
                c.collectionWrite.setDeckCover(deck, group.setCode, group.collectorNumber)
                onDismiss()
            }
            // The lambda returns Unit rather than the Job from launch, which gives it the () ->
            // Unit type that clickable expects.
            Unit
        }
    }
    // Clipping comes before background so the card fill follows the rounded corners.
    Column(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .border(2.dp, if (selected) PortalColors.accent else Color.Transparent, RoundedCornerShape(8.dp))
            .background(PortalColors.bgCard)
            .clickable(onClick = onClick)
    ) {
        // A 4:3 box at full width with Crop scaling crops the art to fit.
        AsyncImage(
            model = images.card(group.imageId, ImageUrls.Size.ART_CROP),
            contentDescription = group.name,
            modifier = Modifier.fillMaxWidth().aspectRatio(4f / 3f),
            contentScale = ContentScale.Crop,
        )
        Text(
            group.name,
            modifier = Modifier.padding(5.dp),
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
