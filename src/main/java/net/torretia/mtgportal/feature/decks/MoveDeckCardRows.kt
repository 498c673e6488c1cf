package net.torretia.mtgportal.feature.decks

import android.content.Context
import android.content.res.Resources
import android.widget.Toast
import androidx.compose.runtime.MutableState
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.di.AppContainer

// Moves the chosen quantity of one variant row to [target] and toasts the outcome. When the move empties the deck,
// [onEmptied] gets the target's name.
internal suspend fun moveDeckCardRows(
    context: Context,
    resources: Resources,
    container: AppContainer,
    group: CardGroupDto,
    variant: VariantDto,
    target: BinderTarget,
    emptiesDeck: Boolean,
    qtyToMove: MutableState<Int>,
    onEmptied: (String) -> Unit,
) {
    // With 4 copies in the row, moving 2 sends 2 and moving 4 sends 0.
    val amount = qtyToMove.value
    val result = container.collectionWrite.moveRows(
        listOf(variant.id),
        target,
        // Taking out the full quantity passes 0.
        if (amount < variant.quantity) amount else 0,
    )
    val ok = result is ApiResult.Success
    // Runs only after a successful move, and before the toast is shown.
    if (ok && emptiesDeck) onEmptied(target.name)
    // A blank target name falls back to the no-binder label.
    val toLabel = target.name.ifEmpty { resources.getString(R.string.scan_add_no_binder) }
    val msg = when (result) {
        is ApiResult.Success -> {
            val base = resources.getString(R.string.deck_taken_out, qtyToMove.value, group.name, toLabel)
            // A volatile result appends an extra note to the success text.
            if (result.data.volatile) "$base ${resources.getString(R.string.deck_volatile)}" else base
        }
        is ApiResult.HttpError -> result.message
        is ApiResult.NetworkError -> result.cause.message ?: "–"
    }
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
}
