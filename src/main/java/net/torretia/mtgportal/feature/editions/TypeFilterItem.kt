/*
 * Renders one row of a selectable filter list inside a lazy list, showing a label with a checkbox
 * that is ticked when its key is in sel. Tapping anywhere on the row hands onChange a new set with
 * that key added or removed, so the caller owns the selection and rebuilds this item with it.
 */
package net.torretia.mtgportal.feature.editions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class TypeFilterItem(
    private val items: List<Pair<String, String>>,
    private val sel: Set<String>,
    private val onChange: (Set<String>) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each pair is read as key then label; index must lie within items.
        val (key, label) = items[index]

        // Toggles this type in the current selection
        val onClick = remember(sel, key, onChange) {
            { onChange(if (key in sel) sel - key else sel + key) }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // A null onCheckedChange leaves the checkbox display-only, so the row's click is the
            // single place a tap toggles the key.
            Checkbox(checked = key in sel, onCheckedChange = null)
            Text(text = label, modifier = Modifier.padding(start = 6.dp))
        }
    }
}
