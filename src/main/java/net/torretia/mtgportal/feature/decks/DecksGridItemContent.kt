/*
 * Renders one lazy-grid cell: it looks up the binder at the given index, reads the current image
 * URLs and, only during a search, that binder's hits, then hands these and an open action to
 * DeckBox.
 */
package net.torretia.mtgportal.feature.decks

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.DeckHitsDto

internal class DecksGridItemContent(
    private val items: List<BinderDto>,
    private val searching: Boolean,
    private val onOpen: (String) -> Unit,
    private val images: State<ImageUrls>,
    private val hits: State<Map<String, DeckHitsDto>>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val dto = items[index]
        val urls = images.value
        // Search hits are only shown while a search is active
        val matches = if (searching) hits.value[dto.name] else null
        // Remembered per callback and binder, so recompositions reuse the same action object
        // instead of building a new one each time.
        val openDeck = remember(onOpen, dto) { BinderOpenAction(onOpen, dto) }

        DeckBox(dto, urls, matches, openDeck)
    }
}
