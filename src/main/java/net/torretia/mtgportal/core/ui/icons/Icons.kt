package net.torretia.mtgportal.core.ui.icons

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import net.torretia.mtgportal.R

/** Mana symbol font. */
val Mana = FontFamily(Font(R.font.mana))

/** Keyrune symbol font. */
val Keyrune = FontFamily(Font(R.font.keyrune))

/**
 * Draws a single [AppIcon]: a Material vector via [Icon], or a font glyph colored by [tint].
 * The font size is derived from [size] so the glyph fills the box.
 */
@Composable
fun AppIconView(
    icon: AppIcon,
    tint: Color,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
) {
    when (icon) {
        is AppIcon.Vector -> {
            // With no content description, accessibility services skip this icon unless the caller
            // adds semantics.
            Icon(
                imageVector = icon.image,
                contentDescription = null,
                tint = tint,
                modifier = modifier.size(size),
            )
        }

        is AppIcon.Glyph -> {
            Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
                // Default 24.dp gives a 20.64.dp glyph. Dp.toSp divides by the font scale, so
                // large system text settings never push the glyph past the box.
                val fontSize = with(LocalDensity.current) { (size * 0.86f).toSp() }
                // Line height equal to font size, trimmed on both sides and without font padding,
                // leaves no extra space above or below, so the Box centers the glyph itself.
                val style = TextStyle(
                    fontFamily = icon.font,
                    fontSize = fontSize,
                    lineHeight = fontSize,
                    lineHeightStyle = LineHeightStyle(
                        alignment = LineHeightStyle.Alignment.Center,
                        trim = LineHeightStyle.Trim.Both,
                    ),
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                )
                Text(
                    text = icon.char.toString(),
                    style = style,
                    color = tint,
                )
            }
        }
    }
}
