/*
 * Labels a movers day chip in small text: a count of 365 uses the single year string, and any
 * other count uses the plural days resource.
 */
package net.torretia.mtgportal.feature.dashboard

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import net.torretia.mtgportal.R

internal class MoversDayLabel(
    private val dayCount: Int,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        val text = if (dayCount == 365) {
            stringResource(R.string.db_year)
        } else {
            // The count is both the plural selector and the format argument.
            pluralStringResource(R.plurals.db_days_n, dayCount, dayCount)
        }
        Text(text = text, fontSize = 12.sp)
    }
}
