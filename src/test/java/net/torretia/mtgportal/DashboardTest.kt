package net.torretia.mtgportal

import org.junit.Test

/** Job 12: the dashboard. */
class DashboardTest : AppTest() {
    @Test
    fun dashboardLoadsStatsTablesHistoryAndMoversForEachWindow() {
        launch()
        tap(str(R.string.nav_more))
        // While the dashboard loads, its spinner would keep Compose busy with the clock running
        // by itself, and the answers posted to the main looper would wait behind it: until the
        // stats are there, the clock runs only as the waits advance it.
        compose.mainClock.autoAdvance = false
        tap(str(R.string.nav_dashboard))
        waitFor { shown(str(R.string.db_market)) }
        compose.mainClock.autoAdvance = true
        waitForText(str(R.string.db_rarity_table))
        waitForText(str(R.string.db_set_table))
        tap(str(R.string.db_range_30))
        tap(str(R.string.db_range_all))
        tap(app.resources.getQuantityString(R.plurals.db_days_n, 7, 7))
        waitFor { portal.requested.any { "value-movers?days=7" in it } }
        tapLast(str(R.string.db_year))
        waitFor { portal.requested.any { "value-movers?days=365" in it } }
    }
}
