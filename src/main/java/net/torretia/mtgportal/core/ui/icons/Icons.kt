/*
 * Models the app's icons as either a Material vector image or a single character drawn in one of
 * two bundled symbol fonts, and draws both kinds through one composable. The Icons object holds
 * fixed instances, so a call site passes one of them to AppIconView with a tint and an optional
 * modifier and size. AppIconView branches on the variant: vectors go straight to the Material
 * Icon, while glyphs are set as text centered in a square box of the requested size. Both branches
 * draw with no content description.
 */
package net.torretia.mtgportal.core.ui.icons

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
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

/** An icon: a Material vector or a glyph of one of the symbol fonts. */
sealed interface AppIcon {
    // Being a data class, two vector icons wrapping the same image compare equal.
    data class Vector(val image: ImageVector) : AppIcon
    // Holds exactly one Char, so the glyph must be a single UTF-16 unit present in the given font.
    data class Glyph(val font: FontFamily, val char: Char) : AppIcon
}

/** The app's icons. */
object Icons {
    /**
     * Alias for the filled Material set, used by every vector entry except list, which takes the
     * auto-mirrored List so it flips in right-to-left layouts.
     */
    private val M = androidx.compose.material.icons.Icons.Filled
    val scan = AppIcon.Glyph(Keyrune, '\u25A3')
    val more = AppIcon.Vector(M.MoreVert)
    val history = AppIcon.Vector(M.DateRange)
    val settings = AppIcon.Vector(M.Settings)
    val camera = AppIcon.Glyph(Keyrune, '\u25C9')
    val menu = AppIcon.Vector(M.Menu)
    val collection = AppIcon.Vector(M.Home)
    val editions = AppIcon.Glyph(Keyrune, '\u25C6')
    val star = AppIcon.Vector(M.Star)
    val stats = AppIcon.Vector(M.ThumbUp)
    val shield = AppIcon.Vector(M.Lock)
    val folder = AppIcon.Vector(M.AccountBox)
    val list = AppIcon.Vector(androidx.compose.material.icons.Icons.AutoMirrored.Filled.List)
    val planeswalker = AppIcon.Glyph(Mana, '\u2726')
    val checklist = AppIcon.Vector(M.Check)
    val Filter = AppIcon.Vector(M.KeyboardArrowDown)
    val Sort = AppIcon.Vector(M.Info)
    val Close = AppIcon.Vector(M.Close)
    val Search = AppIcon.Vector(M.Search)
}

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
    // Because AppIcon is sealed, this when is exhaustive, so adding a variant will not compile
    // until a branch is added here.
    when (icon) {
        is AppIcon.Vector -> {
            Icon(
                imageVector = icon.image,
                contentDescription = null,
                tint = tint,
                modifier = modifier.size(size),
            )
        }

        is AppIcon.Glyph -> {
            // The caller's modifier sizes this square box rather than the text, so the glyph stays
            // centered in it.
            Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
                // Converting through the current density keeps the glyph tied to the box instead
                // of the user's font scale; the default 24.dp gives 20.64.dp worth of sp.
                val fontSize = with(LocalDensity.current) { (size * 0.86f).toSp() }
                // With line height equal to font size, both ends trimmed and font padding off, the
                // text's box hugs the glyph, so Center alignment centers the glyph itself.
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
                // Color is passed here, not in the style, so the tint applies to the glyph.
                Text(
                    text = icon.char.toString(),
                    style = style,
                    color = tint,
                )
            }
        }
    }
}
