package net.torretia.mtgportal.feature.dashboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.network.dto.DashboardDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.components.ChartCard
import net.torretia.mtgportal.core.ui.components.rarityColor
import net.torretia.mtgportal.core.ui.components.rarityLabel
import net.torretia.mtgportal.core.ui.theme.PortalColors

// First column takes the remaining width, all further columns are fixed at 66dp.
@Composable
private fun TableHeader(labels: List<String>) {
    Row {
        labels.forEachIndexed { i, s ->
            Text(s, modifier = if (i == 0) Modifier.weight(1f) else Modifier.width(66.dp), fontSize = 11.sp, color = PortalColors.textDim)
        }
    }
}

@Composable
private fun RarityTableCard(data: DashboardDto) {
    ChartCard(stringResource(R.string.db_rarity_table)) {
        // Label order must match the cells below: name column, then quantity, market value and
        // share.
        TableHeader(listOf(stringResource(R.string.db_rarity), stringResource(R.string.db_col_copies), stringResource(R.string.db_market), stringResource(R.string.db_col_share)))
        rarityTable(data.rarityTable).forEach { row ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        rarityLabel(row.key).replaceFirstChar { c -> c.uppercase(Locale.ROOT) },
                        color = rarityColor(row.key), fontSize = 13.sp,
                    )
                    Text("${row.entries} · Ø ${Format.eur(row.avg)}", fontSize = 11.sp, color = PortalColors.textDim)
                }
                // Keep 66dp in step with TableHeader, or the values drift out from under their
                // headings.
                Text(Format.count(row.qty), modifier = Modifier.width(66.dp), fontSize = 12.sp)
                Text(Format.eur(row.market), modifier = Modifier.width(66.dp), fontSize = 12.sp)
                // Locale.GERMANY gives a decimal comma, and share is printed unscaled, so it must
                // already be a percentage: 12.34 shows as "12,3 %".
                Text(String.format(Locale.GERMANY, "%.1f %%", row.share), modifier = Modifier.width(66.dp), fontSize = 12.sp)
            }
        }
    }
}
