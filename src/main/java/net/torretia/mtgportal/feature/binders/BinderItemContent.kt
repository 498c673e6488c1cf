/*
 * Adds one rounded, clickable card per binder to an enclosing lazy list, showing its name with a
 * note icon, its card count and its market value. Tapping anywhere on a card hands that binder to
 * onOpen, while the edit and delete buttons appear only when unlocked is true. Deletion goes
 * through the view model and renaming goes through the shared renaming state.
 */
package net.torretia.mtgportal.feature.binders

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.components.NoteIcon
import net.torretia.mtgportal.core.ui.theme.PortalColors

/**
 * As a LazyListScope extension this emits list items and can only be called from a lazy list's
 * content block; deletedText is passed unchanged to vm.delete.
 */
internal fun LazyListScope.BinderItemContent(
    items: List<BinderDto>,
    onOpen: (BinderDto) -> Unit,
    unlocked: Boolean,
    vm: BindersViewModel,
    deletedText: String,
    renaming: MutableState<BinderDto?>,
) {
    // Each binder becomes one list item, so an empty list adds nothing.
    items(items) { item ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(PortalColors.bgCard)
                .clickable { onOpen(item) }
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With fill = false the name takes only the width it needs, up to its share, so
                // the note icon sits right after it and can still fit when the name is long.
                Text(item.name, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f, fill = false))
                NoteIcon(item.name, item.note, Modifier.padding(start = 4.dp))
                // The spacer soaks up the leftover width, pushing the buttons to the row's end.
                Spacer(Modifier.weight(1f))
                // Delete is offered only when unlocked and the binder holds no cards. The message
                // comes from the delete's result.
                if (unlocked && item.total == 0) {
                    TextButton(onClick = {
                        vm.delete(item.name, deletedText)
                    }) {
                        // A null content description leaves the icon without a spoken label.
                        Icon(Icons.Default.Delete, null, modifier = Modifier.size(18.dp))
                    }
                }
                if (unlocked) {
                    // Renaming is not done here: the binder is only stored in [renaming],
                    // for whatever reads that state.
                    TextButton(onClick = { renaming.value = item }) {
                        Icon(Icons.Default.Edit, null, modifier = Modifier.size(18.dp))
                    }
                }
            }
            // Top alignment keeps the value level with the first line if the count text wraps.
            Row(verticalAlignment = Alignment.Top) {
                // The count takes all width the value leaves, keeping the value at the right edge.
                Text(
                    stringResource(R.string.binders_cards, Format.count(item.total)),
                    fontSize = 13.sp,
                    color = PortalColors.textDim,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    Format.eur(item.marketValue),
                    fontSize = 13.sp,
                    color = PortalColors.accent,
                )
            }
        }
    }
}
