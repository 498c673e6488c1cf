/*
 * Draws one row of a set picker list: each index maps to a code and name pair, the set icon is
 * looked up through SetCode.key, and tapping the row reports that code through onPick via a
 * remembered SetPickClick.
 */
package net.torretia.mtgportal.feature.cards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.model.SetCode
import net.torretia.mtgportal.core.network.dto.SetDto
import net.torretia.mtgportal.core.ui.components.SetSymbol
import net.torretia.mtgportal.core.ui.theme.PortalColors

class SetPickerItem(
    private val items: List<Pair<String, String>>,
    private val onPick: (String) -> Unit,
    private val setIndex: Map<String, SetDto>,
    private val images: State<ImageUrls>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Each pair is read as code first, name second.
        val (code, name) = items[index]
        // The lookup goes through SetCode.key so the key form matches setIndex; an unknown code
        // gives a null icon.
        val icon: String? = setIndex[SetCode.key(code)]?.iconSvgUri
        val dim: Color = PortalColors.textDim
        // Remembered per callback and code, so a reused row never reports an earlier set's code.
        val click = remember(onPick, code) { SetPickClick(onPick, code) }
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable(onClick = click)
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SetSymbol(url = images.value.setIcon(icon), code = null, size = 18.dp)
            Spacer(modifier = Modifier.width(10.dp))
            // The weight lets the name take the leftover width and ellipsize, keeping the code at
            // the end visible.
            Text(text = name, modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 1)
            Text(text = code, color = dim, fontSize = 12.sp)
        }
    }
}
