package net.torretia.mtgportal.feature.dashboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.network.dto.DashboardDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.components.ChartCard
import net.torretia.mtgportal.core.ui.theme.PortalColors

@Composable
private fun SetTableCard(dto: DashboardDto) {
    ChartCard(stringResource(R.string.db_set_table)) {
        // Labels must stay in the same order as the row cells below: name, copies, market,
        // average.
        TableHeader(listOf(stringResource(R.string.db_editions), stringResource(R.string.db_col_copies), stringResource(R.string.db_market), stringResource(R.string.db_col_avg)))
        dto.setTable.forEach { s ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name column takes whatever width the three fixed 66dp columns leave.
                Column(Modifier.weight(1f)) {
                    // Sets with an empty name show their code instead; long names are cut to one
                    // line with an ellipsis.
                    Text(s.name.ifEmpty { s.code }, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text("${s.code} \u00b7 ${s.entries}", color = PortalColors.textDim, fontSize = 11.sp)
                }
                // The average divides market by qty: 30.0 over 4 copies shows 7.5, and zero copies
                // shows 0.0.
                Text(Format.count(s.qty), Modifier.width(66.dp), fontSize = 12.sp)
                Text(Format.eur(s.market), Modifier.width(66.dp), fontSize = 12.sp)
                // Average market value per copy
                Text(Format.eur(if (s.qty > 0) s.market / s.qty else 0.0), Modifier.width(66.dp), fontSize = 12.sp)
            }
        }
    }
}
