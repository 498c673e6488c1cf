package net.torretia.mtgportal.feature.cards

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.network.dto.PrintDto

/**
 * Content of a single item in the prints list of the card detail sheet.
 */
internal class PrintTileItem(
    private val items: List<PrintDto>,
    private val images: State<ImageUrls>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val p = items[index]
        // Reading the state inside the composable, not at construction, makes each tile recompose
        // when the image URLs change.
        PrintTile(p, images.value)
    }
}
