/*
 * Shows one card group in a modal bottom sheet and lets a signed-in user change the copies they
 * own. CardDetailSheet reads image settings and auth state from the app container. It keeps a
 * local copy of the group's variants, and the row actions pass that state to helper calls that can
 * replace it. Each action goes through a local write helper that allows only one write at a time
 * and turns the returned string into an on-screen notice. Other printings load once per group key.
 * The move action first sets a target variant, which opens the binder dialog. Picking a different
 * binder then starts a write.
 */
package net.torretia.mtgportal.feature.cards

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.AuthState
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.model.Condition
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.model.Language
import net.torretia.mtgportal.core.model.SetCode
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.PrintDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.components.Badge
import net.torretia.mtgportal.core.ui.components.CardImage
import net.torretia.mtgportal.core.ui.components.SetSymbol
import net.torretia.mtgportal.core.ui.components.rarityColor
import net.torretia.mtgportal.core.ui.components.rarityLabel
import net.torretia.mtgportal.core.ui.components.HelpButton
import net.torretia.mtgportal.core.ui.components.ManaCostRow
import net.torretia.mtgportal.core.ui.components.OracleText
import net.torretia.mtgportal.core.ui.components.WishStar
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.feature.collection.BinderPickerDialog

/**
 * Bottom sheet with a card group's details: flippable image, name/type/oracle text,
 * facts (set, rarity, copies, market total), the owned variants sorted by language and
 * finish (with edit and move actions when signed in) and the card's other printings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CardDetailSheet(
    g: CardGroupDto,
    onDismiss: () -> Unit,
) {
    val app = appContainer()
    // The State object itself is kept because PrintTileItem is given it below, while the delegated
    // imageUrls value serves the rest of the sheet.
    val imageUrlsState = app.config.imageUrls.collectAsStateWithLifecycle()
    val imageUrls by imageUrlsState
    val authState by app.auth.state.collectAsStateWithLifecycle()
    // Only the Open and Unlocked auth states count as signed in; any other state hides the row
    // actions.
    val signedIn = authState == AuthState.Open || authState == AuthState.Unlocked
    val scope = rememberCoroutineScope()

    // Local copy of the variants; the row actions replace it after a write.
    val variantRows = remember(g.key) { mutableStateOf(g.variants) }
    val variants by variantRows
    // These states are keyed on g.key, so opening a different group resets busy, notice and the
    // move target.
    var busy by remember(g.key) { mutableStateOf(false) }
    var notice by remember(g.key) { mutableStateOf<String?>(null) }
    var moveTarget by remember(g.key) { mutableStateOf<VariantDto?>(null) }
    // Not keyed on g.key, so a binder list fetched for one group is still there when the sheet
    // shows another group in the same composition.
    var binders by remember { mutableStateOf(emptyList<BinderDto>()) }
    // Null means still loading. This is kept apart from an empty list so the printings section can
    // tell "loading" from "none".
    var otherPrintings by remember(g.key) { mutableStateOf<List<PrintDto>?>(null) }

    // Resolved here because stringResource can only be called in composition, not inside the click
    // lambdas or coroutines that use it.
    val volatileNote = stringResource(R.string.detail_edit_volatile)

    // Runs one write at a time; its result becomes the notice.
    fun write(block: suspend () -> String?) {
        // A second request while a write is running is ignored. The buttons are also disabled
        // while busy, but the move dialog's onPick reaches write without a button check.
        if (busy) return
        busy = true
        scope.launch {
            // The block's result replaces the notice; a null result clears any earlier notice.
            notice = block()
            busy = false
        }
    }

    // Runs again when g.key changes and is cancelled when the sheet leaves composition.
    LaunchedEffect(g.key) {
        // Any non-Success result becomes null through the safe cast, so a failed fetch shows "no
        // other printings" instead of loading forever.
        val result = safeCall {
            fetchCardPrints(app, g)
        } as? ApiResult.Success
        // Drops the printing already shown: same set (both codes compared through SetCode.key) and
        // same collector number. For a group at set X #12, a print X #12 is removed and X #13 is
        // kept.
        otherPrintings = (result?.data ?: emptyList()).filterNot {
            SetCode.key(it.setCode) == SetCode.key(g.setCode) &&
                it.collectorNumber == g.collectorNumber
        }
    }

    // Plain string ordering, by language first and then by finish. For example, "de" comes before
    // "en", and within "en", "etched" < "foil" < "normal".
    val sorted = variants.sortedWith(compareBy({ it.language }, { it.foil }))
    // A missing price counts as zero. Two copies at 1.50 plus one unpriced copy total 3.00.
    val marketTotal = sorted.sumOf { (it.marketPrice ?: 0.0) * it.quantity }

    // skipPartiallyExpanded makes the sheet open fully instead of stopping at half height.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            FlipImage(g = g, images = imageUrls)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    g.name,
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.weight(1f),
                )
                ManaCostRow(g.manaCost, imageUrls)
            }
            if (g.typeLine.isNotEmpty()) {
                Text(g.typeLine, color = PortalColors.textDim)
            }
            if (g.oracleText.isNotEmpty()) {
                OracleText(g.oracleText, imageUrls)
            }

            HorizontalDivider()
            // This label is a literal, unlike the other facts, which use string resources.
            Fact("Set", "${g.setName} (${g.setCode} #${g.collectorNumber})")
            Fact(stringResource(R.string.detail_rarity), rarityLabel(g.rarity))
            Fact(
                stringResource(R.string.detail_copies),
                sorted.sumOf { it.quantity }.toString(),
            )
            Fact(
                stringResource(R.string.detail_market_total),
                Format.eur(marketTotal),
                help = stringResource(R.string.detail_price_hint),
            )
            WishStar(g.name, label = stringResource(R.string.detail_wishlist))

            Text(stringResource(R.string.detail_languages), style = MaterialTheme.typography.titleSmall)
            sorted.forEach { v ->
                Column(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // An empty language code is shown as "?".
                        Text("${Language.flag(v.language)} ${(v.language.ifEmpty { "?" }).uppercase()}")
                        // Plain non-foil copies get no badge; any other non-empty finish is shown
                        // as a badge.
                        if (v.foil.isNotEmpty() && v.foil != "normal") {
                            Badge(v.foil, PortalColors.accent2, background = PortalColors.text)
                        }
                        Text(Condition.label(v.condition), color = PortalColors.textDim, modifier = Modifier.weight(1f))
                        Text("×${v.quantity}")
                        Text(Format.eur(v.marketPrice), maxLines = 1, modifier = Modifier.width(76.dp))
                    }
                    // The secondary line joins the binder name, the first ten characters of the
                    // added value and an app-origin marker. Empty parts are dropped, so a variant
                    // with none of them shows no line.
                    val sub = listOfNotNull(
                        v.binderName.ifEmpty { null },
                        v.added.take(10).ifEmpty { null }?.let { stringResource(R.string.detail_added, it) },
                        if (v.origin == "app") stringResource(R.string.detail_origin_app) else null,
                    ).joinToString(" · ")
                    if (sub.isNotEmpty()) {
                        Text(sub, color = PortalColors.textDim, fontSize = 12.sp)
                    }
                    // Actions only for signed-in users and variants that are saved on the server.
                    if (signedIn && v.id != 0L) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // variantRows is passed in so the helper can replace the local list
                            // after the write; its returned string becomes the notice.
                            TextButton(
                                onClick = { write { addVariantToCollection(app, g, v, variantRows) } },
                                enabled = !busy,
                                content = ComposableSingletonsCardDetailSheet.plusOneLabel,
                            )
                            TextButton(
                                onClick = { write { applyVariantRowPatch(app, v, volatileNote, variantRows) } },
                                enabled = !busy,
                                content = ComposableSingletonsCardDetailSheet.minusOneLabel,
                            )
                            // Sets the target first so the dialog opens at once with the current
                            // binder list. If the fetch fails, that list stays as it was.
                            TextButton(
                                onClick = {
                                    moveTarget = v
                                    scope.launch { binders = (safeCall { fetchBinders(app) } as? ApiResult.Success)?.data ?: binders }
                                },
                                enabled = !busy,
                                content = ComposableSingletonsCardDetailSheet.moveLabel,
                            )
                        }
                    }
                }
            }
            // Shows the notice from the last write below all variants until a later write replaces
            // or clears it.
            notice?.let { Text(it, color = PortalColors.accent, fontSize = 12.sp) }

            Text(stringResource(R.string.detail_other_printings), style = MaterialTheme.typography.titleSmall)
            // A local copy lets the when branches smart-cast, which the delegated property does
            // not allow.
            val prints = otherPrintings
            when {
                prints == null -> Text(stringResource(R.string.detail_loading_printings), color = PortalColors.textDim)
                prints.isEmpty() -> Text(stringResource(R.string.detail_no_other_printings), color = PortalColors.textDim)
                else -> LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    val tiles = PrintTileItem(prints, imageUrlsState)
                    // Each tile's key is the set code, "#" and the collector number.
                    items(
                        prints.size,
                        key = CardDetailItemKey({ (it as PrintDto).let { p -> "${p.setCode}#${p.collectorNumber}" } }, prints),
                        contentType = CardDetailItemContentType(CardDetailNoContentType, prints),
                    ) { i -> with(tiles) { Content(i) } }
                }
            }
        }
    }

    // Drawn outside the sheet's column and shown while a move target is set. Both pick and dismiss
    // clear the target.
    moveTarget?.let { v ->
        MoveDialog(
            v = v,
            binders = binders,
            setCode = g.setCode,
            onPick = { target ->
                moveTarget = null
                if (target.name != v.binderName) {
                    // Only the binder name is compared. Picking a binder with the same name closes
                    // the dialog without a write, even if its type differs.
                    write { applyVariantBinderPatch(app, v, target, volatileNote, variantRows) }
                }
            },
            onDismiss = { moveTarget = null },
        )
    }
}

/** Binder picker for moving one variant, preselecting the variant's current binder. */
@Composable
private fun MoveDialog(
    v: VariantDto,
    binders: List<BinderDto>,
    setCode: String,
    onPick: (BinderTarget) -> Unit,
    onDismiss: () -> Unit,
) {
    // The dialog starts from the variant's current binder and is given only the group's set code.
    BinderPickerDialog(
        binders = binders,
        current = BinderTarget(v.binderName, v.binderType),
        onPick = onPick,
        onDismiss = onDismiss,
        sets = listOf(setCode),
    )
}

/**
 * A fixed 150 dp label column lines up the values; the help button appears only when help text is
 * given.
 */
@Composable
private fun Fact(label: String, value: String, help: String? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = PortalColors.textDim, modifier = Modifier.width(150.dp))
        Text(value, fontWeight = FontWeight.Medium)
        help?.let { HelpButton(it, modifier = Modifier.height(20.dp)) }
    }
}

/** Card image that flips to its back face; the back image is only loaded after the first flip. */
@Composable
private fun FlipImage(g: CardGroupDto, images: ImageUrls) {
    var flipped by remember(g.key) { mutableStateOf(false) }
    var loadedBack by remember(g.key) { mutableStateOf(false) }
    // Animates between 0 and 180 degrees; the face shown is chosen from the animated value, not
    // from flipped.
    val rotation by animateFloatAsState(if (flipped) 180f else 0f, label = "flip")
    val front = images.card(g.imageId, ImageUrls.Size.NORMAL)
    val back = images.card(g.imageId, ImageUrls.Size.NORMAL, ImageUrls.Face.BACK, g.hasBack)
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier
                .fillMaxWidth(0.72f)
                .graphicsLayer {
                    rotationY = rotation
                    // The camera distance is scaled by density so the Y rotation keeps a similar
                    // perspective on screens with different densities.
                    cameraDistance = 12f * density
                },
        ) {
            // Past 90 degrees the front is edge-on, so the back is drawn instead. Its inner box
            // adds another 180 degrees so the image is not mirrored.
            if (rotation <= 90f) {
                CardImage(url = front, contentDescription = g.name)
            } else {
                Box(Modifier.graphicsLayer { rotationY = 180f }) {
                    CardImage(
                        url = if (loadedBack) back else null,
                        contentDescription = g.name,
                    )
                }
            }
        }
        // The flip button appears only when images.card returned a back URL for this group.
        if (back != null) {
            TextButton(
                onClick = {
                    loadedBack = true
                    flipped = !flipped
                },
                content = ComposableSingletonsCardDetailSheet.flipLabel,
            )
        }
    }
}

/** A printing tile in the other-printings strip: image, set icon and set name in the
 *  rarity's colour, and the price (foil price as fallback).
 */
@Composable
internal fun PrintTile(p: PrintDto, images: ImageUrls) {
    // A fixed 96 dp width keeps the tiles the same size in the horizontal strip.
    Column(Modifier.width(96.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        CardImage(url = images.card(p.imageId, ImageUrls.Size.SMALL), contentDescription = p.setName)
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            SetSymbol(url = images.setIcon(p.iconSvgUri), rarity = p.rarity, size = 12.dp)
            Text(
                p.setName.ifEmpty { p.setCode },
                maxLines = 1,
                color = rarityColor(p.rarity),
                fontSize = 11.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text(
            p.priceEur?.let { Format.eur(it) } ?: p.priceEurFoil?.let { "${Format.eur(it)} (Foil)" } ?: "–",
            fontSize = 11.sp,
        )
    }
}

/**
 * Turns an API result into notice text: the HTTP error's message, or the network cause's message
 * (the cause's simple class name if that message is null), and null on success.
 */
internal fun cardDetailFailure(result: ApiResult<*>): String? = when (result) {
    is ApiResult.HttpError -> result.message
    is ApiResult.NetworkError -> result.cause.message ?: result.cause.javaClass.simpleName
    is ApiResult.Success -> null
}
