package net.torretia.mtgportal.feature.cards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.torretia.mtgportal.core.model.SetCode
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.dto.CardsPageDto
import net.torretia.mtgportal.core.network.dto.SelectionDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.di.AppContainer

private const val PAGE = 60

/**
 * Sentinel value for "no binder assigned" in the binder filter dropdown; [rowBinderName] maps it to
 * an empty binder name.
 */
const val NO_BINDER = "__none__"

/** The binder name a collection row reports: unassigned rows are "" (no binder). */
fun rowBinderName(filter: String): String = if (filter == NO_BINDER) "" else filter

class CardsViewModel(
    private val c: AppContainer,
    initialBinder: String?,
    initialSet: String?,
) : ViewModel() {

    private val _state = MutableStateFlow(
        CardsUiState(
            filters = CardFilters(
                binder = initialBinder ?: "",
                set = initialSet?.let(SetCode::display) ?: "",
                sort = c.settings.sortFor("cards")?.takeUnless { it.startsWith("price-") } ?: "name",
            ),
        ),
    )
    val state: StateFlow<CardsUiState> = _state.asStateFlow()

    private var pageJob: Job? = null
    private var queryJob: Job? = null

    private var officialSubtypes: Set<String> = emptySet()

    init {
        loadAll()
        // Collection changed elsewhere: reload, keeping the loaded depth of the list → keepView.
        viewModelScope.launch { c.collectionWrite.changes.drop(1).collect { loadAll(keepView = true) } }
        // The server's config may arrive after the first load (it is fetched as the app starts) or change
        // in Administration: the random picks follow it.
        viewModelScope.launch { c.config.config.drop(1).collect { loadRandom() } }
        // Re-run the query when the search text changes; debounce keystrokes.
        viewModelScope.launch {
            // drop(1) skips the current query that the StateFlow replays on collection, so only
            // later edits re-run the query and the first load comes from loadAll alone.
            _state.map { it.filters.query }.distinctUntilChanged().drop(1)
                .debounce(DEBOUNCE_MS).collect { runQuery() }
        }
    }

    fun loadAll(keepView: Boolean = false) {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            // Facets are scoped to the browsed binder, if any.
            val facetsDef = async { safeCall { c.api.facets(_state.value.filters.binder.ifEmpty { null }) } }
            val setsDef = async { safeCall { c.api.sets() } }
            val subDef = async { safeCall { c.api.subtypes() } }
            // With keepView, re-query as many groups as were loaded so the list keeps its depth.
            var keepLimit = if (keepView) _state.value.groups.size else 0
            val f = facetsDef.await()
            if (f !is ApiResult.Success) {
                // A facets failure ends the whole load. The sets and subtypes results are not
                // applied, and no query or random pick runs.
                _state.update { it.copy(loading = false, error = f) }
                return@launch
            }
            val browsing = _state.value.filters.binder
            // Only a binder's own view takes the move target; the whole collection leaves it to one.
            val moveTo = if (keepView && browsing.isNotEmpty()) c.collectionWrite.takeMoveTarget() else null
            // Stay on the browsed binder unless a move target was handed over and the browsed binder
            // has no entries left; then switch to the target (blank → [NO_BINDER]) and load its facets
            // from the top of the list.
            if (moveTo == null || browsing.isEmpty() || moveTo == rowBinderName(browsing) || f.data.stats.entries != 0) {
                _state.update { it.copy(facets = f.data) }
            } else {
                val toCreated = moveTo.ifEmpty { NO_BINDER }
                val f2 = safeCall { c.api.facets(toCreated) }
                // After switching to another binder, the old depth does not apply, so paging
                // starts again from the top.
                keepLimit = 0
                // If the target's facets fail, the browsed binder's facets stay and the switch
                // still happens.
                val nf = (f2 as? ApiResult.Success)?.data ?: f.data
                _state.update { it.copy(filters = it.filters.copy(binder = toCreated), facets = nf) }
            }
            setsDef.await().let { r -> if (r is ApiResult.Success) _state.update { it.copy(sets = r.data) } }
            // On failure, the official subtypes from an earlier load stay. An empty set means no
            // narrowing.
            subDef.await().let { r -> if (r is ApiResult.Success) officialSubtypes = r.data.toSet() }
            // This runs after the facets are set, because subtypesFor reads them from the state.
            _state.update { it.copy(subtypes = subtypesFor(it.filters.type)) }
            runQuery(keepLimit)
            loadRandom()
        }
    }

    /**
     * Loads the random card picks (count from the UI config, clamped to 1..30); clears them when
     * random picks are disabled.
     */
    fun loadRandom() {
        viewModelScope.launch {
            val cfg = c.config.config.value
            if (!cfg.randomEnabled) { _state.update { it.copy(random = emptyList()) }; return@launch }
            // For example, a count of 0 becomes 1 and a count of 50 becomes 30.
            val n = cfg.randomCount.coerceIn(1, 30)
            val r = safeCall { c.api.randomCards(n) }
            if (r is ApiResult.Success) _state.update { it.copy(random = r.data) }
        }
    }

    /** Keystroke-level update (no reload); the debounced collector in init re-runs the query. */
    fun setQuery(q: String) {
        _state.update { it.copy(filters = it.filters.copy(query = q)) }
    }

    /**
     * Clears every filter except the search text, the binder and the sort.
     */
    fun resetFilters() = setFilters { f ->
        CardFilters(query = f.query, binder = f.binder, sort = f.sort)
    }

    /**
     * Applies [transform] to the filters, persists the sort and re-runs the query. A type change
     * clears the subtype and rebuilds the offered subtypes.
     */
    fun setFilters(transform: (CardFilters) -> CardFilters) {
        _state.update { s -> transform(s.filters).let { f ->
            // Keep the type↔subtype pair coherent: a type change drops the subtype (see doc above).
            val f2 = if (f.type != s.filters.type) f.copy(subtype = "") else f
            s.copy(filters = f2, subtypes = subtypesFor(f2.type))
        } }
        // Remember the chosen order across sessions.
        val sort = _state.value.filters.sort
        // The sort is read before launch, so the value saved is the one this call applied.
        viewModelScope.launch { c.settings.setSort("cards", sort) }
        runQuery()
    }

    /**
     * The subtypes offered for the chosen type, from the facets' per-type list, narrowed to the
     * official subtypes once those are loaded. Empty for no type.
     */
    private fun subtypesFor(type: String): List<String> {
        if (type.isEmpty()) return emptyList()
        val fromEntries = _state.value.facets?.subtypesByType?.get(type).orEmpty()
        if (officialSubtypes.isEmpty()) return fromEntries
        return fromEntries.filter { it in officialSubtypes }
    }

    private fun runQuery(keepLimit: Int = 0) {
        queryJob?.cancel()
        // The page job is cancelled too, so a page from the old filters cannot be appended to the
        // new groups.
        pageJob?.cancel()
        queryJob = viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            // The limit is sent only when more than one page must be restored. For example, 180
            // loaded groups ask for 180, 900 are capped at 500, and 40 send null so the page size
            // comes from the server.
            val r = fetch(0, limit = if (keepLimit > PAGE_SIZE) keepLimit.coerceAtMost(500) else null)
            if (r is ApiResult.Success)
                _state.update { it.copy(loading = false, groups = r.data.groups, total = r.data.total, hasMore = r.data.hasMore) }
            else _state.update { it.copy(loading = false, error = r) }
        }
    }

    fun loadMore() {
        val s = _state.value
        // This guard stops overlapping page fetches and paging while a full query is loading.
        if (!s.hasMore || s.loading || s.loadingMore) return
        pageJob = viewModelScope.launch {
            _state.update { it.copy(loadingMore = true) }
            // The offset comes from the snapshot taken before launch, which is the group count
            // when paging started.
            val r = fetch(offset = s.groups.size)
            // On failure, the loaded groups and hasMore are kept and no error is set, so a later
            // loadMore retries the same offset.
            _state.update {
                when (r) {
                    is ApiResult.Success -> it.copy(
                        loadingMore = false,
                        groups = it.groups + r.data.groups,
                        total = r.data.total,
                        hasMore = r.data.hasMore,
                    )
                    else -> it.copy(loadingMore = false)
                }
            }
        }
    }

    /** Selection matching the active card filters. */
    suspend fun selectionForFilter(): ApiResult<SelectionDto> {
        val f = _state.value.filters
        return safeCall {
            c.api.cardSelection(
                f.query.trim().ifEmpty { null }, f.set.ifEmpty { null }, f.rarity.ifEmpty { null },
                f.color.ifEmpty { null }, f.foil.ifEmpty { null }, f.binder.ifEmpty { null },
                f.type.ifEmpty { null }, f.subtype.ifEmpty { null }, f.style.ifEmpty { null },
            )
        }
    }

    private suspend fun fetch(offset: Int, limit: Int? = null): ApiResult<CardsPageDto> {
        // The filters are read at call time, so a page always uses the current filters, not those
        // from when paging began.
        val f = _state.value.filters
        return safeCall {
            c.api.cards(
                q = f.query.trim().ifEmpty { null },
                set = f.set.ifEmpty { null },
                rarity = f.rarity.ifEmpty { null },
                color = f.color.ifEmpty { null },
                foil = f.foil.ifEmpty { null },
                binder = f.binder.ifEmpty { null },
                type = f.type.ifEmpty { null },
                subtype = f.subtype.ifEmpty { null },
                style = f.style.ifEmpty { null },
                sort = f.sort, offset = offset, limit = limit,
            )
        }
    }

    private companion object { const val PAGE_SIZE = 60; const val DEBOUNCE_MS = 250L }
}
