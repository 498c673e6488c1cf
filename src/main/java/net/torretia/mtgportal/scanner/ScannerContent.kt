package net.torretia.mtgportal.scanner

import androidx.camera.core.Camera
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.concurrent.Executors
import net.torretia.mtgportal.core.ui.Format
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.scanner.camera.CameraChoices
import net.torretia.mtgportal.scanner.camera.CardFrameAnalyzer
import net.torretia.mtgportal.scanner.camera.GuideFrame
import net.torretia.mtgportal.scanner.catalog.Printing
import net.torretia.mtgportal.scanner.ComposableSingletonsScannerScreen as L

/** The session-list icon. */
val ListIcon: ImageVector = Icons.AutoMirrored.Filled.List

private val LANGUAGES = listOf("en", "de", "fr", "it", "es", "pt", "ja", "ko", "ru", "zhs", "zht")
private val FINISHES = listOf("normal" to R.string.scanner_nonfoil, "foil" to R.string.scanner_foil, "etched" to R.string.scanner_etched)

/**
 * The scanner screen: the camera with the guide and the outline of the card it sees, recognition
 * through [CardFrameAnalyzer], the session list with quantity, finish and language, the printing
 * picker, manual search, the set filter, defaults, sound, torch and lens.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ScannerContent(
    viewModel: ScannerViewModel,
    hasCameraPermission: Boolean,
    isWanted: (String) -> Boolean,
    setSymbol: @Composable (String) -> Boolean,
    cardImage: @Composable (String, Boolean, Modifier) -> Unit,
    help: @Composable (String) -> Unit,
    onRequestPermission: () -> Unit,
    onFinished: () -> Unit,
    onClose: () -> Unit,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    var sheet by remember { mutableStateOf("") }
    var lensMenu by remember { mutableStateOf(false) }
    var lenses by remember { mutableStateOf(emptyList<net.torretia.mtgportal.scanner.camera.CameraChoice>()) }

    // The price chime of each accepted card.
    val sounds = remember { ScanSounds() }
    DisposableEffect(sounds) { onDispose { sounds.release() } }
    LaunchedEffect(viewModel) { viewModel.priced.collect { sounds.play(it) } }

    Column(Modifier.fillMaxSize().background(Color.Black).safeDrawingPadding()) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onClose, content = L.getCloseLabel())
            Text(stringResource(R.string.scanner_title), color = Color.White, modifier = Modifier.weight(1f))
            help(stringResource(R.string.scanner_hint))
            TextButton(onClick = { sheet = "search"; viewModel.setBrowsing(true) }, content = L.getSearchLabel())
        }
        FlowRow(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilterChip(selected = state.sound, onClick = { viewModel.toggleSound() }, label = { Text(stringResource(R.string.scanner_sound)) })
            FilterChip(selected = state.torch, onClick = { viewModel.toggleTorch() }, label = { Text(stringResource(R.string.scanner_torch)) })
            Box {
                FilterChip(
                    selected = state.camera != null,
                    onClick = { lensMenu = true },
                    label = { Text(stringResource(R.string.scanner_camera_focus)) },
                )
                DropdownMenu(expanded = lensMenu, onDismissRequest = { lensMenu = false }) {
                    DropdownMenuItem(text = L.getAutoCameraText(), onClick = { lensMenu = false; viewModel.setCamera(null) })
                    lenses.forEach { c ->
                        DropdownMenuItem(
                            text = { Text("%.1f×".format(c.zoom) + (c.minFocusCm?.let { " · $it cm" } ?: "")) },
                            onClick = { lensMenu = false; viewModel.setCamera(c.key) },
                        )
                    }
                }
            }
            FilterChip(
                selected = state.sets.isNotEmpty(),
                onClick = { sheet = "sets"; viewModel.setBrowsing(true) },
                label = { Text(stringResource(R.string.scanner_sets_title) + if (state.sets.isEmpty()) "" else " (${state.sets.size})") },
            )
            FilterChip(selected = false, onClick = { sheet = "defaults" }, label = { Text(stringResource(R.string.scanner_defaults)) })
        }

        Box(Modifier.fillMaxWidth().weight(1f)) {
            if (hasCameraPermission) {
                CameraView(viewModel, state.camera, state.torch) { lenses = it }
                GuideOverlay(state.outline)
            } else {
                Column(Modifier.align(Alignment.Center).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(R.string.scanner_permission), color = Color.White)
                    Button(onClick = onRequestPermission, content = L.getGrantPermissionLabel())
                }
            }
            Column(Modifier.align(Alignment.TopCenter).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                when (val c = state.catalog) {
                    CatalogState.Loading -> Text(stringResource(R.string.scanner_catalog_loading), color = Color.White)
                    is CatalogState.Failed -> {
                        Text(stringResource(R.string.scanner_catalog_failed, c.message), color = PortalColors.red)
                        TextButton(onClick = { viewModel.loadCatalog() }) { Text(stringResource(net.torretia.mtgportal.R.string.common_retry)) }
                    }
                    is CatalogState.Ready -> if (!c.current) Text(stringResource(R.string.scanner_catalog_offline), color = PortalColors.accent)
                }
                state.seeing?.let { Text(it, color = Color.White, fontSize = 18.sp) }
            }
        }

        SessionList(state, viewModel, isWanted, setSymbol)
        Button(
            onClick = onFinished,
            enabled = state.items.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().padding(8.dp),
        ) {
            val n = state.items.sumOf { it.quantity }
            Text(pluralStringResource(R.plurals.scanner_done, n, n))
        }
    }

    state.picking?.let { id ->
        val item = state.items.firstOrNull { it.id == id }
        if (item != null) PrintingPicker(item, viewModel, cardImage) { viewModel.pickPrinting(null) }
    }
    when (sheet) {
        "search" -> SearchDialog(viewModel) { sheet = ""; viewModel.setBrowsing(false) }
        "sets" -> SetsDialog(viewModel, state.sets) { sheet = ""; viewModel.setBrowsing(false) }
        "defaults" -> DefaultsDialog(viewModel, state) { sheet = "" }
    }
}

/** The camera preview, bound with the frame analysis; rebinds when the lens changes. */
@Composable
private fun CameraView(viewModel: ScannerViewModel, lens: String?, torch: Boolean, onLenses: (List<net.torretia.mtgportal.scanner.camera.CameraChoice>) -> Unit) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    val previewView = remember { PreviewView(context) }
    var camera by remember { mutableStateOf<Camera?>(null) }
    DisposableEffect(lens, owner) {
        val executor = Executors.newSingleThreadExecutor()
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            val provider = future.get()
            onLenses(runCatching { CameraChoices.list(provider.availableCameraInfos) }.getOrDefault(emptyList()))
            val preview = Preview.Builder().build().also { it.surfaceProvider = previewView.surfaceProvider }
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also { it.setAnalyzer(executor, CardFrameAnalyzer(viewModel.busy, viewModel::onFrame)) }
            provider.unbindAll()
            camera = provider.bindToLifecycle(owner, CameraChoices.selector(lens), preview, analysis)
        }, ContextCompat.getMainExecutor(context))
        onDispose {
            runCatching { future.get().unbindAll() }
            executor.shutdown()
        }
    }
    LaunchedEffect(camera, torch) { camera?.cameraControl?.enableTorch(torch) }
    AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
}

/** The guide the card goes into, and the outline of the card found in the frame. */
@Composable
private fun GuideOverlay(outline: net.torretia.mtgportal.scanner.camera.Quad?) {
    Canvas(Modifier.fillMaxSize()) {
        val r = GuideFrame.rect(size.width, size.height)
        drawRect(
            PortalColors.accent, topLeft = Offset(r.left, r.top),
            size = androidx.compose.ui.geometry.Size(r.width, r.height), style = Stroke(3.dp.toPx()),
        )
        outline?.let { q ->
            val path = Path().apply {
                moveTo(q.tl.x * size.width, q.tl.y * size.height)
                lineTo(q.tr.x * size.width, q.tr.y * size.height)
                lineTo(q.br.x * size.width, q.br.y * size.height)
                lineTo(q.bl.x * size.width, q.bl.y * size.height)
                close()
            }
            drawPath(path, PortalColors.green, style = Stroke(3.dp.toPx()))
        }
    }
}

@Composable
private fun SessionList(state: ScannerUiState, viewModel: ScannerViewModel, isWanted: (String) -> Boolean, setSymbol: @Composable (String) -> Boolean) {
    Column(Modifier.fillMaxWidth().height(260.dp).background(PortalColors.bgElevated).padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(content = L.getListIcon())
            val n = state.items.sumOf { it.quantity }
            Text(pluralStringResource(R.plurals.scanner_list_title, n, n), modifier = Modifier.weight(1f).padding(start = 6.dp))
            if (state.hasPrices) Text(stringResource(R.string.scanner_total, Format.eur(state.total)), color = PortalColors.accent)
        }
        if (state.items.isEmpty()) {
            Text(stringResource(R.string.scanner_list_empty), color = PortalColors.textDim)
            Text(stringResource(R.string.scanner_empty), color = PortalColors.textDim, fontSize = 12.sp)
        }
        LazyColumn {
            items(state.items, key = { it.id }) { item -> SessionRow(item, state, viewModel, isWanted(item.printing.name), setSymbol) }
            item(content = L.getBottomSpacerItem())
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SessionRow(item: SessionItem, state: ScannerUiState, viewModel: ScannerViewModel, wanted: Boolean, setSymbol: @Composable (String) -> Boolean) {
    val p = item.printing
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (!setSymbol(p.setCode)) Text(p.setCode.uppercase(), color = PortalColors.textDim, fontSize = 11.sp)
            Text(p.displayName, modifier = Modifier.weight(1f), maxLines = 1)
            if (wanted) Text("★ " + stringResource(R.string.scanner_wanted), color = PortalColors.accent, fontSize = 11.sp)
            Text(
                state.priceOf(item)?.let { Format.eur(it) } ?: if (state.priceLoading(item)) "…" else "–",
                color = PortalColors.textDim, fontSize = 12.sp,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("#${p.collectorNumber}", color = PortalColors.textDim, fontSize = 11.sp)
            if (p.artSeries) Text(" · " + stringResource(R.string.scanner_art_card), color = PortalColors.textDim, fontSize = 11.sp)
            if (item.uncertain) {
                TextButton(onClick = { viewModel.pickPrinting(item.id) }) {
                    Text(stringResource(R.string.scanner_uncertain) + " · " + stringResource(R.string.scanner_check_printing), color = PortalColors.red, fontSize = 11.sp)
                }
            }
        }
        FlowRow(verticalArrangement = Arrangement.Center, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            TextButton(onClick = { viewModel.setQuantity(item.id, item.quantity - 1) }, content = L.getMinusLabel())
            Text("×${item.quantity}", modifier = Modifier.align(Alignment.CenterVertically))
            TextButton(onClick = { viewModel.setQuantity(item.id, item.quantity + 1) }, content = L.getPlusLabel())
            FINISHES.filter { (f, _) -> p.hasFinish(f) }.forEach { (f, label) ->
                FilterChip(selected = item.foil == f, onClick = { viewModel.setFoil(item.id, f) }, label = { Text(stringResource(label), fontSize = 11.sp) })
            }
            LanguageMenu(item.language) { viewModel.setLanguage(item.id, it) }
            TextButton(onClick = { viewModel.pickPrinting(item.id) }, content = L.getChangePrintingLabel())
            TextButton(onClick = { viewModel.remove(item.id) }, content = L.getRemoveLabel())
        }
    }
}

@Composable
private fun LanguageMenu(current: String?, onPick: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { open = true }) { Text((current ?: stringResource(R.string.scanner_language_auto)).uppercase()) }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            LANGUAGES.forEach { l -> DropdownMenuItem(text = { Text(l.uppercase()) }, onClick = { open = false; onPick(l) }) }
        }
    }
}

/** The other printings of a card; a tap takes one. */
@Composable
private fun PrintingPicker(item: SessionItem, viewModel: ScannerViewModel, cardImage: @Composable (String, Boolean, Modifier) -> Unit, onDismiss: () -> Unit) {
    val printings = remember(item.id) { viewModel.printingsOf(item) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss, content = L.getCloseLabel()) },
        title = { Text(item.printing.displayName + " · " + pluralStringResource(R.plurals.scanner_printings_count, printings.size, printings.size)) },
        text = {
            LazyColumn(Modifier.height(360.dp)) {
                items(printings, key = { it.i }) { p ->
                    Row(
                        Modifier.fillMaxWidth().clickable { viewModel.setPrinting(item.id, p); onDismiss() }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        cardImage(p.scryfallId, false, Modifier.width(48.dp))
                        val set = viewModel.set(p.setCode)
                        Text((set?.name ?: p.setCode.uppercase()) + " #${p.collectorNumber}", modifier = Modifier.weight(1f))
                        if (p.i == item.printing.i) Text("✓", color = PortalColors.accent)
                    }
                }
            }
        },
    )
}

/** Find a card by name and add it by hand. */
@Composable
private fun SearchDialog(viewModel: ScannerViewModel, onDismiss: () -> Unit) {
    var query by remember { mutableStateOf("") }
    val results = remember(query) { viewModel.search(query) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss, content = L.getCloseLabel()) },
        title = { Text(stringResource(R.string.scanner_search)) },
        text = {
            Column {
                OutlinedTextField(query, { query = it }, singleLine = true, placeholder = L.getSearchPlaceholder(), modifier = Modifier.fillMaxWidth())
                if (query.length >= 2 && results.isEmpty()) Text(stringResource(R.string.scanner_search_none), color = PortalColors.textDim)
                LazyColumn(Modifier.height(320.dp)) {
                    items(results, key = { it.first().i }) { group: List<Printing> ->
                        Row(
                            Modifier.fillMaxWidth().clickable { viewModel.addManual(group) }.padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(group.first().displayName, modifier = Modifier.weight(1f))
                            Text(pluralStringResource(R.plurals.scanner_search_printings, group.size, group.size), color = PortalColors.textDim, fontSize = 12.sp)
                        }
                    }
                }
            }
        },
    )
}

/** The sets that recognition is held to; none means every set. */
@Composable
private fun SetsDialog(viewModel: ScannerViewModel, current: Set<String>, onDismiss: () -> Unit) {
    var chosen by remember { mutableStateOf(current) }
    var query by remember { mutableStateOf("") }
    val shown = viewModel.allSets().filter { query.isBlank() || it.name.contains(query, true) || it.code.contains(query, true) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.scanner_sets_title)) },
        confirmButton = { TextButton(onClick = { viewModel.setSets(chosen); onDismiss() }, content = L.getDoneLabel()) },
        dismissButton = {
            Row {
                TextButton(onClick = { chosen = emptySet() }, content = L.getClearSetsLabel())
                TextButton(onClick = { chosen = emptySet(); viewModel.setSets(emptySet()); onDismiss() }, content = L.getAllSetsLabel())
            }
        },
        text = {
            Column {
                Text(stringResource(R.string.scanner_sets_hint), color = PortalColors.textDim, fontSize = 12.sp)
                OutlinedTextField(query, { query = it }, singleLine = true, placeholder = L.getSetSearchPlaceholder(), modifier = Modifier.fillMaxWidth())
                LazyColumn(Modifier.height(300.dp)) {
                    items(shown, key = { it.code }) { s ->
                        Row(
                            Modifier.fillMaxWidth().clickable { chosen = if (s.code in chosen) chosen - s.code else chosen + s.code },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Checkbox(checked = s.code in chosen, onCheckedChange = null)
                            Text("${s.name} (${s.code.uppercase()})", modifier = Modifier.padding(start = 6.dp))
                        }
                    }
                }
            }
        },
    )
}

/** The finish and language new cards get. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DefaultsDialog(viewModel: ScannerViewModel, state: ScannerUiState, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.scanner_defaults)) },
        confirmButton = { TextButton(onClick = onDismiss, content = L.getDoneLabel()) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    FINISHES.forEach { (f, label) ->
                        FilterChip(selected = state.defaultFoil == f, onClick = { viewModel.setDefaultFoil(f) }, label = { Text(stringResource(label)) })
                    }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    FilterChip(selected = state.defaultLanguage == null, onClick = { viewModel.setDefaultLanguage(null) }, label = L.getAutoLanguageText())
                    LANGUAGES.forEach { l ->
                        FilterChip(selected = state.defaultLanguage == l, onClick = { viewModel.setDefaultLanguage(l) }, label = { Text(l.uppercase()) })
                    }
                }
            }
        },
    )
}
