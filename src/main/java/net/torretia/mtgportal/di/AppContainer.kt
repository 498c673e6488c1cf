package net.torretia.mtgportal.di

import android.content.Context

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import coil3.ImageLoader
import coil3.Uri
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.svg.SvgDecoder

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop

import net.torretia.mtgportal.BuildConfig
import net.torretia.mtgportal.core.data.AuthRepository
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.data.CollectionWriteRepository
import net.torretia.mtgportal.core.data.ConfigRepository
import net.torretia.mtgportal.core.data.SecretStore
import net.torretia.mtgportal.core.data.SettingsRepository
import net.torretia.mtgportal.core.data.UpdateRepository
import net.torretia.mtgportal.core.data.WishlistRepository
import net.torretia.mtgportal.core.model.ImageUrls
import net.torretia.mtgportal.core.model.SetCode
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.HttpClients
import net.torretia.mtgportal.core.network.PLACEHOLDER_BASE
import net.torretia.mtgportal.core.network.PortalApi
import net.torretia.mtgportal.core.network.dto.SetDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.core.ui.components.CardImage
import net.torretia.mtgportal.core.ui.components.SetSymbol
import net.torretia.mtgportal.scanner.CameraScanner
import net.torretia.mtgportal.scanner.CardPrice
import net.torretia.mtgportal.scanner.ScanSessionResult
import net.torretia.mtgportal.scanner.ScannerEntry
import net.torretia.mtgportal.scanner.catalog.CatalogStore

/**
 * Composition root. Builds the object graph once and holds it for the process
 * lifetime. No DI framework.
 */
class AppContainer(context: Context) {
    // Process-lifetime scope for repositories that outlive any screen.
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // ── Core ───────────────────────────────────────────────────────────────
    val settings: SettingsRepository = SettingsRepository(context, BuildConfig.DEFAULT_BASE_URL, SecretStore())
    /**
     * The base URL and secret are passed as lambdas, so each request reads the current setting.
     * Changing the server does not require rebuilding the clients.
     */
    val http: HttpClients = HttpClients(
        cacheDir = context.cacheDir,
        baseUrl = { settings.baseUrl.value },
        secret = { settings.secret.value.orEmpty() },
        debug = BuildConfig.DEBUG,
        userAgent = "MagicPortal-Android/${BuildConfig.VERSION_NAME} (+https://magicportal.example)",
    )
    val api: PortalApi = http.portalApi

    // ── Data ───────────────────────────────────────────────────────────────
    val auth: AuthRepository = AuthRepository(api, settings)
    val config: ConfigRepository = ConfigRepository(api, settings, appScope)
    val wishlist: WishlistRepository = WishlistRepository(api, auth)
    val collectionWrite: CollectionWriteRepository = CollectionWriteRepository(api)
    val updates: UpdateRepository = UpdateRepository(http.images, http.json, { settings.baseUrl.value }, BuildConfig.VERSION_CODE)

    // ── Scanner ───────────────────────────────────────────────────────────
    // dumpDir null: no frames are written out for debugging.
    val scanner: ScannerEntry = CameraScanner(
        store = CatalogStore(
            File(context.noBackupFilesDir, "catalog"),
            http.api,
            PLACEHOLDER_BASE + "catalog/index",
            PLACEHOLDER_BASE + "catalog/hashes",
        ),
        dumpDir = null,
        isWanted = { name -> wishlist.contains(name) },
        // Set-symbol resolution: sets (SVG URI) → config image URLs → the shared
        // <SetSymbol>; returns whether an icon URL was found.
        setSymbol = { setCodeUpper ->
            LaunchedEffect(Unit) { loadScannerSets() }
            val sets by scannerSets.collectAsState()
            val urls by config.imageUrls.collectAsState()
            val svgUri = sets[SetCode.key(setCodeUpper)]?.iconSvgUri
            val iconUri = urls.setIcon(svgUri)
            SetSymbol(iconUri, color = null, size = 22.dp)
            iconUri != null
        },
        cardImage = { uuid, large, modifier ->
            val urls by config.imageUrls.collectAsState()
            CardImage(
                url = urls.card(uuid, if (large) ImageUrls.Size.NORMAL else ImageUrls.Size.SMALL),
                contentDescription = "",
                modifier = modifier,
            )
        },
        help = helpButtonLambda,
        price = { set, num ->
            (safeCall { api.catalogCard(set, num) } as? ApiResult.Success)?.data?.let {
                // Any call that is not a Success gives null, so the scanner just shows no price.
                CardPrice(it.priceEur, it.priceEurFoil)
            }
        },
    )
    // Sets keyed by set code, loaded once for the scanner's set symbols.
    private val scannerSets = MutableStateFlow<Map<String, SetDto>>(emptyMap())
    /**
     * This is started from the LaunchedEffect in setIcon. The fetch runs on appScope, so it
     * outlives the composition that started it.
     */
    internal fun loadScannerSets() {
        // Only a non-empty map counts as loaded. A failed call or an empty result leaves the map
        // empty, so the next call tries again.
        if (scannerSets.value.isNotEmpty()) return
        appScope.launch {
            (safeCall { api.sets() } as? ApiResult.Success)?.let { scannerSets.value = it.data }
        }
    }

    /** One shared OkHttp-backed Coil loader. */
    val imageLoader: ImageLoader = ImageLoader.Builder(context)
        .components {
            // The lambda reads http.images only when an image is fetched, so Coil uses the same
            // image client as the rest of the app.
            add(OkHttpNetworkFetcherFactory({ http.images }), Uri::class)
            add(SvgDecoder.Factory()) // set symbols are SVGs
        }
        .build()

    /**
     * Property initializers run in declaration order, so this block has to stay below everything
     * it uses. Placed higher, settings or updates would still be null when the launch runs.
     */
    init {
        appScope.launch { refreshServerState() }
        // Re-probe + re-sync + reload on base-URL change (no restart).
        appScope.launch {
            // StateFlow replays its current value to a new collector, so drop(1) skips the URL
            // already handled by the first launch above. Without it, startup would refresh twice.
            settings.baseUrl.drop(1).collect { refreshServerState() }
        }
    }

    /** Probe auth, fetch config, sync wishlist, check for updates — no-op when no server is set. */
    suspend fun refreshServerState() {
        // WishlistRepository is built with auth, so the auth probe runs before the wishlist load.
        if (!settings.hasServer) return
        auth.probe()
        config.refresh()
        wishlist.load()
        updates.check()
    }

    /** Cross-screen hand-off for a scanned card → “add to collection” flow. */
    var lastScan: ScanSessionResult? = null

    /**
     * The binder a scan-batch is currently submitting to.
     */
    var scanTarget: BinderTarget? = null
}
