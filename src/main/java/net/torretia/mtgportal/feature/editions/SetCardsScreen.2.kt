package net.torretia.mtgportal.feature.editions

import android.content.Context
import android.content.res.Resources
import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.network.dto.SetCardDto
import net.torretia.mtgportal.core.ui.components.Badge
import net.torretia.mtgportal.core.ui.components.CardImage
import net.torretia.mtgportal.core.ui.components.WishStar
import net.torretia.mtgportal.core.ui.components.isUnlocked
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.di.AppContainer

/**
 * Ítem de la grilla: tap y long-press delegan en los callbacks; la selección
 * se marca con borde acento + check. Las cartas no poseídas se muestran
 * atenuadas con la etiqueta de faltante.
 */

@Composable
fun SetCardTile(
    dto: SetCardDto,
    urls: ImageUrls,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    val owned = dto.owned
    Column(
        modifier = Modifier
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .then(
                if (selected) Modifier
                    .border(3.dp, PortalColors.accent, RoundedCornerShape(8.dp))
                    .padding(3.dp) else Modifier,
            ),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            CardImage(
                urls = urls.card(dto.imageId, ImageUrls.Size.SMALL),
                alt = dto.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(if (owned != null) 1f else 0.45f),
            )
            if (owned != null) {
                Badge("✓", PortalColors.green, Modifier.align(Alignment.TopStart).padding(4.dp))
                // A single copy shows only the owned check, and the count badge appears from two
                // copies up.
                if (owned.copies > 1) {
                    Badge(
                        "×${owned.copies}", PortalColors.accent,
                        Modifier.align(Alignment.TopEnd).padding(4.dp),
                    )
                }
            } else {
                Badge(
                    stringResource(R.string.reserved_missing_tag), PortalColors.red,
                    Modifier.align(Alignment.TopStart).padding(4.dp),
                    contentColor = PortalColors.text,
                )
            }
            WishStar(
                cardName = dto.name,
                modifier = Modifier.align(Alignment.BottomEnd),
            )
            // The selection check is centered so it does not collide with the owned check at the
            // top left.
            if (selected) {
                Badge("✓", PortalColors.accent, Modifier.align(Alignment.Center))
            }
        }
        Text(
            "#${dto.collectorNumber} ${dto.name}",
            fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Hoja modal con el detalle de una carta del set.
 */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SetCardDetailSheet(
    dto: SetCardDto,
    setCode: String,
    urls: ImageUrls,
    onDismiss: () -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    val wishUnlocked = isUnlocked()
    val rowKey = dto.collectorNumber
    // Se reinicia cuando cambia la carta mostrada.
    val setCardAdded = remember(rowKey) { mutableStateOf(false) }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        detailSheetBody(dto, uriHandler, wishUnlocked, setCode, urls, setCardAdded, this)
    }
}

private fun addCollectorNumbers(
    collectorNumbers: Set<String>,
    selected: MutableState<Set<String>>,
) {
    // This is a set union, so collector numbers already selected are not duplicated.
    selected.value = selected.value + collectorNumbers
}

/** Activa el indicador de carga y lanza la recarga de las cartas del set. */

private fun startSetCardsLoad(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    container: AppContainer,
    all: MutableState<List<SetCardDto>>,
) {
    // The flag is set before the coroutine starts, so the indicator shows even before the load
    // begins.
    loading.value = true
    scope.launch { loadSetCards(container, all) }
}

/**
 * Confirmación del destino elegido: cierra el selector y marca como tenidas
 * las variantes poseídas de las cartas seleccionadas.
 */

private fun confirmOwnedSync(
    visible: List<SetCardDto>,
    scope: CoroutineScope,
    showTargetPicker: MutableState<Boolean>,
    selected: MutableState<Set<String>>,
    refreshing: MutableState<Boolean>,
    container: AppContainer,
    appContext: Context,
    res: Resources,
    reload: MutableState<Boolean>,
    target: BinderTarget,
) {
    // The picker closes before any work starts, so it stays closed even if marking later fails.
    showTargetPicker.value = false
    val chosenMarkCards = visible.filter { it.collectorNumber in selected.value }
    // Se descartan las variantes con id 0.
    val allOwned = chosenMarkCards.flatMap { it.owned?.rows ?: emptyList() }.map { it.id }.filter { it != 0L }

    refreshing.value = true
    scope.launch {
        try {
            // With no ids to mark, no network call is made. The toast, clearing the selection and
            // the reload still run.
            if (allOwned.isNotEmpty()) {
                container.portalClient.markOwned(allOwned)
                // The library cache is updated only for portal targets, and only after markOwned
                // returned without throwing.
                if (target.portal) container.libraryCacheStore.markAll(allOwned, add = true)
            }
            // chosenN counts selected collector numbers, while markedN counts variant ids. For
            // example, two selected cards, one owned with ids 5 and 0 and one unowned, give
            // chosenN 2 and markedN 1, so the detail reads " · 1 marcadas tenidas".
            val chosenN = selected.value.size
            val markedN = allOwned.size
            val markedDetail = if (markedN > 0) " · $markedN marcadas tenidas" else ""
            Toast.makeText(
                appContext,
                res.getString(
                    R.string.reserved_marked_detail,
                    chosenN,
                    markedDetail,
                ),
                Toast.LENGTH_SHORT,
            ).show()
            // Clearing and reloading happen only on success, so a failed attempt keeps the
            // selection for another try.
            selected.value = emptySet()
            reload.value = true
        } catch (e: Exception) {
            Toast.makeText(
                appContext,
                e.message ?: res.getString(R.string.reserved_import_error),
                Toast.LENGTH_SHORT,
            ).show()
        } finally {
            // The spinner is released on success and on failure alike.
            refreshing.value = false
        }
    }
}

private fun readSheetFlag(added: MutableState<Boolean>): Boolean = added.value

private fun writeSheetFlag(
    added: MutableState<Boolean>,
    value: Boolean,
) { added.value = value }
