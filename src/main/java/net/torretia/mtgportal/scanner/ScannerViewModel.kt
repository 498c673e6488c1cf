package net.torretia.mtgportal.scanner

import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import net.torretia.mtgportal.scanner.camera.CardCropper
import net.torretia.mtgportal.scanner.camera.GuideFrame
import net.torretia.mtgportal.scanner.camera.Pt
import net.torretia.mtgportal.scanner.camera.Quad
import net.torretia.mtgportal.scanner.camera.cutCard
import net.torretia.mtgportal.scanner.catalog.CatalogSet
import net.torretia.mtgportal.scanner.catalog.CatalogStore
import net.torretia.mtgportal.scanner.catalog.Printing
import net.torretia.mtgportal.scanner.hash.CardHash
import net.torretia.mtgportal.scanner.hash.DHash
import net.torretia.mtgportal.scanner.match.CardMatcher
import net.torretia.mtgportal.scanner.ocr.CardReadingParser
import net.torretia.mtgportal.scanner.ocr.OcrEngine
import net.torretia.mtgportal.scanner.ocr.ReadingFusion

/**
 * Drives the scanning screen: catalog load, the camera frame loop and the manual
 * search. All UI state lives in [state]; the camera analyzer calls [onFrame].
 *
 * [busy] enforces a one-frame-in-flight loop: the analyzer skips a frame while
 * OCR is still working on the previous one.
 */
class ScannerViewModel(
    private val store: CatalogStore,
    /** Directory to dump analyzed frames into; null ⇒ off. */
    private val dumpDir: File? = null,
    private val prefs: ScannerPrefs? = null,
    /** Price lookup by set code and collector number; null when unknown. */
    private val price: suspend (setCode: String, collector: String) -> CardPrice? = { _, _ -> null },
) : ViewModel() {

    // Scope, camera and sound come from prefs; sound is on when there are no prefs.
    private val _state = MutableStateFlow(
        ScannerUiState(sets = prefs?.sets ?: emptySet(), camera = prefs?.camera, sound = prefs?.sound ?: true),
    )
    val state: StateFlow<ScannerUiState> = _state

    /** Fires once per accepted card. */
    private val _accepted = MutableSharedFlow<SessionItem>(extraBufferCapacity = 4)
    val accepted: SharedFlow<SessionItem> = _accepted

    /**
     * Fires with the accepted card's price (null when unknown) once per accepted card,
     * while sound is on.
     */
    private val _priced = MutableSharedFlow<Double?>(extraBufferCapacity = 4)
    val priced: SharedFlow<Double?> = _priced

    /** Prevents overlapping analysis runs on the camera executor. */
    val busy = AtomicBoolean(true)

    private val ocr = OcrEngine()
    private val session = ScanSession()
    private val fusion = ReadingFusion()
    private var matcher: CardMatcher? = null
    private var catalogSets: List<CatalogSet> = emptyList()
    private var setsByCode: Map<String, CatalogSet> = emptyMap()
    /** scryfall_ids we've already requested a price for (don't re-fetch every recomposition). */
    private val pricing = mutableSetOf<String>()

    init {
        loadCatalog()
        // Whenever the session changes, ensure every card in it has a requested/known price.
        viewModelScope.launch {
            // Only a change in the list of printings triggers a fetch; quantity, foil or language
            // edits leave this list equal and are skipped.
            _state.map { s -> s.items.map { it.printing } }
                .distinctUntilChanged()
                .collect { loadPrices(it) }
        }
    }

    /**
     * Request a price for each printing in the batch that isn't already known or in flight, and publish
     * it into [ScannerUiState.prices]; a failed or empty lookup lands in [ScannerUiState.noPrice].
     */
    private fun loadPrices(printings: List<Printing>) {
        // add() returns false for ids already present, so this both filters and marks the id in
        // flight; a duplicate within one batch is requested once.
        val need = printings.filter { pricing.add(it.scryfallId) } // add() == true ⇒ newly requested
        need.forEach { p ->
            viewModelScope.launch {
                val cp = try {
                    withContext(Dispatchers.IO) { price(p.setCode, p.collectorNumber) }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so a cleared ViewModel stops here instead of
                    // recording the card as having no price.
                    throw e
                } catch (e: Exception) {
                    null
                }
                if (cp != null) {
                    // A late success also clears an earlier noPrice mark for the same id.
                    _state.update { it.copy(prices = it.prices + (p.scryfallId to cp), noPrice = it.noPrice - p.scryfallId) }
                } else {
                    // Dropping the id lets the next distinct items list, or ensurePrice, request
                    // it again.
                    pricing.remove(p.scryfallId) // let a later poll retry a transient miss
                    _state.update { it.copy(noPrice = it.noPrice + p.scryfallId) }
                }
            }
        }
    }

    fun loadCatalog() {
        _state.update { it.copy(catalog = CatalogState.Loading) }
        viewModelScope.launch {
            when (val result = store.load()) {
                is CatalogStore.Result.Ready -> {
                    // The matcher is fully restricted before it is published, so onFrame and
                    // search see either null or a scoped matcher.
                    val m = CardMatcher(result.index, result.hashes)
                    m.restrictTo(_state.value.sets) // apply the persisted set scope
                    matcher = m
                    // Kept newest first for allSets().
                    catalogSets = result.index.sets.values.sortedByDescending { it.releasedAt }
                    setsByCode = result.index.sets
                    _state.update {
                        it.copy(
                            catalog = CatalogState.Ready(
                                printings = result.index.size,
                                current = result.current,
                            ),
                        )
                    }
                    // busy starts true, so no frame is analyzed until the catalog is ready; on
                    // Failed it stays set until a later loadCatalog succeeds.
                    busy.set(false)
                }
                is CatalogStore.Result.Failed -> {
                    // Exceptions without a message still give a readable reason.
                    val message = result.error.message ?: result.error.javaClass.simpleName
                    _state.update { it.copy(catalog = CatalogState.Failed(message)) }
                }
            }
        }
    }

    /** Camera analyzer callback: runs OCR + hashing off the main thread, updates state. */
    fun onFrame(frame: Bitmap) {
        // While picking or browsing, frames are dropped: free the frame and release [busy].
        if (_state.value.picking != null || _state.value.browsing) {
            // No coroutine takes this frame, so it is freed and busy released here.
            frame.recycle()
            busy.set(false)
            return
        }
        viewModelScope.launch(Dispatchers.Default) {
            var card: Bitmap? = null
            try {
                card = cutCard(frame)
                val raw = CardReadingParser.parse(ocr.read(card))
                val reading = fusion.fuse(raw)
                val (quickHash, overlayQuad) = artwork(frame)
                // The artwork hash only counts when the card's edges were found.
                val match = matcher?.match(reading, if (overlayQuad == null) null else quickHash)
                // Dump the frame for debugging, named by what we read.
                dump(frame, raw.name ?: match?.printing?.name ?: "none")
                val cur = _state.value
                // A language read off the card wins over the default; both may be null.
                val lang = reading.language ?: cur.defaultLanguage
                // A null item means nothing new was accepted, but session.items is still copied
                // below.
                val item = session.offer(match, lang, cur.defaultFoil)
                _state.update { s ->
                    s.copy(
                        items = session.items, // always reflect the session, incl. a new qty
                        seeing = match?.printing?.name,
                        outline = overlayQuad,
                        last = item?.id ?: s.last,
                        // An uncertain match opens the printing picker for it.
                        picking = if (item != null && item.uncertain) item.id else s.picking,
                    )
                }
                if (item != null) {
                    // Non-suspending emit so the frame loop never waits on collectors; extra items
                    // beyond the buffer are dropped.
                    _accepted.tryEmit(item)
                    announcePrice(item)
                }
            } catch (e: Exception) {
                // A bad/paused frame shouldn't crash the loop.
                Log.w(TAG, "frame failed", e)
            } finally {
                card?.recycle()
                frame.recycle() // own the frame, return the analyzer's permit, and free native memory
                busy.set(false)
            }
        }
    }

    /**
     * Artwork hash and overlay quad from the frame: downscale, find the card's edges inside the
     * guide box (falling back to the box itself), warp to the card's shape and hash it. The quad,
     * in frame fractions, is only returned when the edges were found.
     */
    private fun artwork(frame: Bitmap): Pair<CardHash, Quad?> {
        val w = 480
        // Height keeps the frame's aspect ratio at a fixed 480 width, e.g. 1920×1080 becomes
        // 480×270 (integer division).
        val h = frame.height * w / frame.width
        val scaled = Bitmap.createScaledBitmap(frame, w, h, true)
        val pixels = IntArray(w * h)
        scaled.getPixels(pixels, 0, w, 0, 0, w, h)
        // createScaledBitmap can hand back the source bitmap itself when the size already matches,
        // so only a distinct copy is recycled here; recycling the frame would break the caller.
        if (scaled !== frame) scaled.recycle()
        val gray = DHash.gray(pixels)
        val rect = GuideFrame.rect(w.toFloat(), h.toFloat())
        val detected = CardCropper.find(gray, w, h, rect)
        val quad = detected ?: Quad(
            tl = Pt(rect.left, rect.top), tr = Pt(rect.right, rect.top),
            br = Pt(rect.right, rect.bottom), bl = Pt(rect.left, rect.bottom),
        )
        // The hash below must be taken at the same 292×408 size the warp produces.
        val warped = CardCropper.warp(gray, w, h, quad, 292, 408)
        return DHash.of(warped, 292, 408) to detected?.let { q ->
            Quad(frac(q.tl, w, h), frac(q.tr, w, h), frac(q.br, w, h), frac(q.bl, w, h))
        }
    }

    // Pixel coordinates become fractions of the scaled frame, e.g. x=240 of w=480 gives 0.5, so
    // the overlay does not depend on frame resolution.
    private fun frac(p: Pt, w: Int, h: Int) = Pt(p.x / w, p.y / h)

    /** Save a JPEG of the frame under [dumpDir], named by [title] (rate-limited). */
    private var dumped = 0
    private var lastDump = 0L
    private fun dump(frame: Bitmap, title: String) {
        val dir = dumpDir ?: return
        val now = System.currentTimeMillis()
        // At most one dump per 1000 ms and 300 per ViewModel; the counters advance before writing,
        // so a failed write still uses up a slot.
        if (now - lastDump < 1000 || dumped >= 300) return // 1/sec, capped
        lastDump = now
        dumped++
        runCatching {
            dir.mkdirs()
            // Each run of non-alphanumerics becomes one underscore, capped at 40 chars, e.g.
            // "Jace, the Mind Sculptor" gives "Jace_the_Mind_Sculptor"; the millisecond prefix
            // keeps names apart.
            val name = title.replace(Regex("[^A-Za-z0-9]+"), "_").take(40)
            FileOutputStream(File(dir, "${now}_$name.jpg")).use {
                frame.compress(Bitmap.CompressFormat.JPEG, 92, it)
            }
        }
    }

    /**
     * Emit the accepted card's price on [priced] when sound is on. Waits up to [PRICE_WAIT_MS]
     * for the batch loader to resolve it; emits null when it is unknown or didn't arrive in time.
     */
    private fun announcePrice(item: SessionItem) {
        // Sound is checked once at acceptance; toggling it later does not cancel a pending
        // announcement.
        if (!_state.value.sound) return
        viewModelScope.launch {
            val id = item.printing.scryfallId
            // Resolves as soon as the id shows up in prices or noPrice; on timeout this is null
            // and null is emitted.
            val known = withTimeoutOrNull(PRICE_WAIT_MS) {
                _state.first { id in it.prices || id in it.noPrice }
            }
            // tryEmit never suspends; with the 4-slot buffer full and no room, the value is
            // dropped.
            _priced.tryEmit(known?.prices?.get(id)?.forFinish(item.foil))
        }
    }

    private companion object {
        const val TAG = "Scanner"

        /** How long an accepted card waits for its price before emitting none. */
        const val PRICE_WAIT_MS = 1500L
    }

    fun toggleSound() {
        val next = !_state.value.sound
        prefs?.sound = next
        _state.update { it.copy(sound = next) }
    }

    fun setBrowsing(open: Boolean) {
        _state.update { it.copy(browsing = open) }
    }

    fun toggleTorch() = _state.update { it.copy(torch = !it.torch) }

    /** Name search for manual correction; groups are per unique card. */
    fun search(query: String): List<List<Printing>> = matcher?.search(query) ?: emptyList()

    /** All known sets, newest first — for the search page's set filter. */
    fun allSets(): List<CatalogSet> = catalogSets

    /** Per-set metadata by set code — for the search page's set badges. */
    fun set(code: String): CatalogSet? = setsByCode[code.lowercase()]

    /** Restrict scanning to these lowercase set codes (empty ⇒ every set). */
    fun setSets(sets: Set<String>) {
        // Codes are lowercased to match set(), which looks up lowercase keys.
        val norm = sets.map { it.lowercase() }.toSet()
        prefs?.sets = norm
        _state.update { it.copy(sets = norm) }
        // Restriction runs off the main thread and isn't awaited; frames meanwhile may match the
        // previous scope.
        viewModelScope.launch(Dispatchers.Default) { matcher?.restrictTo(norm) }
    }

    /** Choose the camera by key and remember it. */
    fun setCamera(key: String?) {
        prefs?.camera = key
        _state.update { it.copy(camera = key) }
    }

    fun setDefaultFoil(foil: String) = _state.update { it.copy(defaultFoil = foil) }

    fun setDefaultLanguage(language: String?) = _state.update { it.copy(defaultLanguage = language) }

    fun addManual(printings: List<Printing>) {
        val p = printings.firstOrNull() ?: return
        val cur = _state.value
        // Only the first 30 of the remaining printings are kept as alternatives.
        val alts = printings.drop(1).take(30)
        // Unlike the frame path, a missing default language becomes "en" here.
        val item = session.addManual(p, alts, cur.defaultLanguage ?: "en", cur.defaultFoil) // manual add takes the default foil as-is (user can adjust after)
        _state.update { it.copy(items = session.items, last = item.id) }
    }

    // Quantity is clamped, e.g. 0 becomes 1 and 1500 becomes 999.
    fun setQuantity(id: Long, quantity: Int) = edit(id) { it.copy(quantity = quantity.coerceIn(1, 999)) }

    fun setFoil(id: Long, foil: String) = edit(id) { it.copy(foil = foil) }

    fun setLanguage(id: Long, language: String) = edit(id) { it.copy(language = language) }

    /**
     * Choose a different printing for a scanned item. The user picked it, so it becomes MANUAL with
     * full confidence, and the finish is derived from the new printing. The previously-shown printing
     * (and its old alternatives) become the new alternative set.
     */
    fun setPrinting(id: Long, p: Printing) = edit(id) {
        val foil = p.finishFor(it.foil)
        // The chosen printing is removed from the alternatives; the previous printing leads the
        // list.
        val previous = (listOf(it.printing) + it.alternatives).filter { q -> q != p }
        it.copy(
            printing = p,
            alternatives = previous,
            source = MatchSource.MANUAL,
            confidence = 1f,
            foil = foil,
        )
    }

    fun remove(id: Long) {
        session.remove(id)
        // last and picking are cleared when they point at the removed item.
        _state.update { s ->
            s.copy(
                items = session.items,
                last = s.last.takeIf { it != id },
                picking = s.picking.takeIf { it != id },
            )
        }
    }

    /** Open the candidate picker for a card's review flip; null closes it. */
    fun pickPrinting(id: Long?) = _state.update { it.copy(picking = id) }

    /**
     * The review flip's candidate list: the matcher's printings of the card's name,
     * falling back to the item's own printing and alternatives.
     */
    fun printingsOf(item: SessionItem): List<Printing> =
        matcher?.printingsOf(item.printing.name)
            ?.takeIf { it.isNotEmpty() }
            ?: (listOf(item.printing) + item.alternatives).distinctBy { it.i }

    /** Make sure [p] has a price fetched + cached (kicks the batch loader). */
    fun ensurePrice(p: Printing) = loadPrices(listOf(p))

    fun result(): ScanSessionResult = session.result()

    private fun edit(id: Long, transform: (SessionItem) -> SessionItem) {
        session.update(id, transform)
        // State items are always re-read from the session, which holds the truth.
        _state.update { it.copy(items = session.items) }
    }

    override fun onCleared() {
        // The OCR engine lives exactly as long as this ViewModel.
        ocr.close()
    }
}
