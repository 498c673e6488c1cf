package net.torretia.mtgportal.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.network.dto.MoverDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.theme.PortalColors

private val GREEN = Color(0xFF4DBB6A)

private val RED = Color(0xFFE05656)

// Lays out the list of price movers, or an empty-state message.
@Composable
private fun MoverRows(rows: List<MoverDto>) {
    if (rows.isEmpty()) {
        Text(stringResource(R.string.db_no_movement), color = PortalColors.textDim, fontSize = 12.sp)
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        for (r in rows) {
            // A zero delta counts as a rise and shows green.
            val c = if (r.delta >= 0) GREEN else RED
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Quantity appears only above one; a single ellipsized line keeps long names
                    // from squeezing the right column.
                    Text(r.name + if (r.quantity > 1) " ×${r.quantity}" else "", fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text(
                        "${Format.eur(r.priceThen)} → ${Format.eur(r.priceNow)}",
                        color = PortalColors.textDim, fontSize = 11.sp
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The plus sign follows delta, not pct; a negative pct brings its own minus.
                    // %.0f rounds to whole percent, so 0.4 shows "+0 %".
                    Text("${if (r.delta >= 0) "+" else ""}%.0f %%".format(Locale.GERMANY, r.pct), color = c, fontSize = 12.sp)
                    // Plus is added only for a non-negative impact, yet the colour still follows
                    // delta.
                    Text("${if (r.valueImpact >= 0) "+" else ""}${Format.eur(r.valueImpact)}", color = c, fontSize = 12.sp)
                }
            }
        }
    }
}
