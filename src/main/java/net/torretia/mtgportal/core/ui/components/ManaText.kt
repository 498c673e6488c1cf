/*
 * Turns mana-cost notation into symbol images, either as a standalone row for a cost string or
 * inline within rules text. Both composables split their input with ManaCost and map each symbol
 * token to an image model through ImageUrls.manaSymbol, which AsyncImage then loads.
 */
package net.torretia.mtgportal.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import coil3.compose.AsyncImage
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.model.ManaCost

/**
 * Renders a printed cost ("{1}{U}{U}") as a row of mana symbol images.
 */
@Composable
fun ManaCostRow(cost: String?, images: ImageUrls, size: Dp = 18.dp) {
    // An empty token list renders nothing, so no empty Row takes up layout space.
    val tokens = ManaCost.tokens(cost)
    if (tokens.isEmpty()) return
    Row(
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each token gets its own image, in order, so "{1}{U}{U}" draws three images with two
        // identical U symbols.
        tokens.forEach { token ->
            AsyncImage(
                model = images.manaSymbol(token),
                contentDescription = "{$token}",
                modifier = Modifier.size(size),
            )
        }
    }
}

/**
 * Renders oracle text with {T}, {W}… substituted by inline symbol images.
 */
@Composable
fun OracleText(text: String?, images: ImageUrls, modifier: Modifier = Modifier) {
    val segments = ManaCost.segments(text)
    // With no segments, no Text is composed at all.
    if (segments.isEmpty()) return

    // Text segments are appended verbatim, and each symbol becomes a placeholder whose id
    // "sym:<token>" must match a key in inlineContent below, or that placeholder renders empty.
    val content = buildAnnotatedString {
        segments.forEach { segment ->
            when (segment) {
                is ManaCost.Segment.Text -> append(segment.value)
                is ManaCost.Segment.Symbol -> appendInlineContent(
                    id = "sym:${segment.token}",
                    alternateText = "{${segment.token}}",
                )
            }
        }
    }
    // Repeated symbols share one inline entry, so "{T}: Add {G}{G}" yields the tokens T and G.
    val tokens = segments
        .filterIsInstance<ManaCost.Segment.Symbol>()
        .map { it.token }
        .distinct()
    val inlineContent = tokens.associate { token ->
        "sym:$token" to InlineTextContent(
            placeholder = Placeholder(
                width = 1.1.em,
                height = 1.1.em,
                placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
            )
        ) {
            AsyncImage(
                model = images.manaSymbol(token),
                contentDescription = "{$token}",
            )
        }
    }
    // Passing the current text style keeps the text and the em-sized placeholders in step.
    Text(
        text = content,
        modifier = modifier,
        inlineContent = inlineContent,
        style = LocalTextStyle.current,
    )
}
