/*
 * Draws a round question-mark button that opens a small popup showing the given help text when
 * tapped. Tapping sets a local flag, and while that flag is true the popup is part of the
 * composition. Tapping the card or any dismiss request clears the same flag, which removes the
 * popup. The popup's position provider is built from a pixel gap that is worked out from the
 * current density.
 */
package net.torretia.mtgportal.core.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.theme.PortalColors

/**
 * Round `?` help trigger that opens a small themed popup with [text].
 * The popup is positioned by [BelowAnchor] beneath the trigger and closes on tap or dismiss.
 */
@Composable
fun HelpButton(text: String, modifier: Modifier = Modifier) {
    // Remembered so the open or closed state survives recomposition; it starts false, so the popup
    // begins closed.
    var showHelp by remember { mutableStateOf(false) }
    // Read here because stringResource must be called during composition, and the semantics lambda
    // below is not composable.
    val description = stringResource(R.string.common_help)
    // The 32dp outer box is the touch target. clip comes before clickable so the ripple stays
    // inside the circle.
    Box(
        modifier = modifier
            .size(32.dp)
            .clip(CircleShape)
            .clickable(role = Role.Button) { showHelp = true }
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        // Visible 20dp ring centred in the 32dp target, leaving 6dp of touch area on each side.
        Box(
            modifier = Modifier
                .size(20.dp)
                .border(1.5.dp, PortalColors.textDim, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "?",
                color = PortalColors.textDim,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // The popup exists only while the flag is true, so clearing the flag removes it.
        if (showHelp) {
            // Offset handed to BelowAnchor, in px.
            val gapPx = with(LocalDensity.current) { 12.dp.roundToPx() }
            // Keyed on gapPx, so a new provider is made only when the pixel gap changes.
            val anchorBelow = remember(gapPx) { BelowAnchor(gapPx) }
            // Being focusable lets the popup receive back presses and outside taps, and these
            // reach onDismissRequest.
            Popup(
                popupPositionProvider = anchorBelow,
                onDismissRequest = { showHelp = false },
                properties = PopupProperties(focusable = true),
            ) {
                // Width is capped at 320dp, so long text wraps instead of widening the card.
                Surface(
                    modifier = Modifier
                        .widthIn(max = 320.dp)
                        .clickable { showHelp = false },
                    shape = RoundedCornerShape(10.dp),
                    color = PortalColors.bgCard,
                    shadowElevation = 6.dp,
                    border = BorderStroke(1.dp, PortalColors.border),
                ) {
                    Text(
                        text,
                        modifier = Modifier.padding(12.dp),
                        color = PortalColors.text,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
