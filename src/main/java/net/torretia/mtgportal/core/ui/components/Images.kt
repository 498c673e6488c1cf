package net.torretia.mtgportal.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import net.torretia.mtgportal.core.ui.theme.PortalColors

/** A card picture in card proportions; a plain card-coloured face while there is no [url]. */
@Composable
fun CardImage(url: String?, contentDescription: String?, modifier: Modifier = Modifier) {
    val shaped = modifier.fillMaxWidth().aspectRatio(63f / 88f).clip(RoundedCornerShape(6.dp))
    if (url == null) {
        Box(shaped.background(PortalColors.bgCard))
    } else {
        AsyncImage(
            model = url,
            contentDescription = contentDescription,
            contentScale = ContentScale.Crop,
            modifier = shaped.background(PortalColors.bgCard),
        )
    }
}

/**
 * A set symbol (SVG) tinted by [color], else by the [rarity]'s colour; without a [url] the set
 * [code] stands in its place.
 */
@Composable
fun SetSymbol(
    url: String?,
    code: String? = null,
    rarity: String? = null,
    color: Color? = null,
    size: Dp = 16.dp,
) {
    val tint = color ?: rarity?.let { rarityColor(it) } ?: PortalColors.text
    if (url == null) {
        if (!code.isNullOrEmpty()) Text(code.uppercase(), color = tint, fontSize = (size.value * 0.6f).sp)
        return
    }
    AsyncImage(
        model = url,
        contentDescription = code,
        colorFilter = ColorFilter.tint(tint),
        modifier = Modifier.size(size),
    )
}

/** The colour a rarity is shown in. */
fun rarityColor(key: String): Color = when (key.lowercase()) {
    "common" -> Color(0xFFB8B8C4)
    "uncommon" -> Color(0xFF9FC3D6)
    "rare" -> Color(0xFFD8B45A)
    "mythic" -> Color(0xFFE8703A)
    "special", "bonus" -> Color(0xFFA77BE0)
    else -> PortalColors.textDim
}

/** A rarity key as a label: "mythic" -> "Mythic"; an empty key stays empty. */
fun rarityLabel(key: String): String = key.trim().replaceFirstChar { it.uppercase() }
