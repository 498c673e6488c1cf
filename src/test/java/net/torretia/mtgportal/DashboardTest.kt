package net.torretia.mtgportal

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Test

/** Job 12: the dashboard. */
class DashboardTest : AppTest() {
    /** Shows the dashboard's item [index] (from the end when negative), without animating. */
    private fun showItem(index: Int) {
        // The tallest list on screen is the dashboard's (its chip rows scroll too).
        val lists = compose.onAllNodes(hasScrollToIndexAction())
        val list = lists[lists.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.height }.index]
        val count = list.fetchSemanticsNode().config[SemanticsProperties.CollectionInfo].rowCount
        list.performScrollToIndex(if (index < 0) count + index else index)
    }

    @Test
    fun dashboardRetriesThenLoadsStatsHistoryMoversForEachWindowAndTables() {
        launch()
        tap(str(R.string.nav_more))
        // Its spinner keeps Compose busy while the clock runs by itself, and the answers posted to
        // the main looper would wait behind it: here the clock runs only as the waits advance it.
        compose.mainClock.autoAdvance = false
        // While the answers are lost, the dashboard offers a retry.
        portal.loseReplies = 1000
        tap(str(R.string.nav_dashboard))
        waitFor { shown(str(R.string.common_retry)) }
        portal.loseReplies = 0
        tap(str(R.string.common_retry))
        waitFor { shown(str(R.string.db_market)) }
        showItem(1)
        tap(str(R.string.db_range_30))
        tap(str(R.string.db_range_all))
        showItem(2)
        tap(app.resources.getQuantityString(R.plurals.db_days_n, 7, 7))
        waitFor { portal.requested.any { "value-movers?days=7" in it } }
        tapLast(str(R.string.db_year))
        waitFor { portal.requested.any { "value-movers?days=365" in it } }
        showItem(-2)
        waitFor { shown(str(R.string.db_rarity_table)) }
        showItem(-1)
        waitFor { shown(str(R.string.db_set_table)) }
    }
}
