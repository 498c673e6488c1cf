package net.torretia.mtgportal.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.torretia.mtgportal.core.ui.theme.PortalColors

/**
 * A small label on a [color] fill; with a [background] the fill is that and [color] tints the text.
 */
@Composable
fun Badge(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    textColor: Color? = null,
    background: Color? = null,
) {
    Text(
        text,
        color = textColor ?: if (background != null) color else PortalColors.bg,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        modifier = modifier.clip(RoundedCornerShape(4.dp)).background(background ?: color).padding(horizontal = 5.dp, vertical = 1.dp),
    )
}

/** Figures with their labels, as many to a row as fit. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun StatGrid(stats: List<Pair<String, String>>, modifier: Modifier = Modifier) {
    FlowRow(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        stats.forEach { (value, label) ->
            Column(Modifier.width(100.dp)) {
                Text(value, style = MaterialTheme.typography.titleMedium, color = PortalColors.accent)
                Text(label, fontSize = 12.sp, color = PortalColors.textDim)
            }
        }
    }
}
