/*
 * Presents the card scanner as a Compose screen behind the ScannerEntry interface. Screen builds
 * or reuses a ScannerViewModel from the store, dump directory and price lookup, and passes a
 * camera-permission flag with the injected composables to ScannerContent. The permission is
 * requested on entry and again whenever ScannerContent asks, and the launcher's callback updates
 * the flag. While composed, the activity is held in portrait, and on finishing the view model's
 * result goes to onResult.
 */
package net.torretia.mtgportal.scanner

import android.Manifest
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import net.torretia.mtgportal.scanner.catalog.CatalogStore
import java.io.File

/**
 * The [ScannerEntry] that owns the camera-permission request, creates the [ScannerViewModel]
 * (from the [store], the optional [dumpDir], and [Context]-backed [ScannerPrefs]), locks the screen to
 * portrait while shown, and presents [ScannerContent].
 */
class CameraScanner(
    private val store: CatalogStore,
    private val dumpDir: File? = null,
    private val isWanted: (String) -> Boolean = { false },
    // The set-symbol badge, injected.
    private val setSymbol: @Composable (String) -> Boolean = { _ -> false },
    // The card art, injected.
    private val cardImage: @Composable (scryfallId: String, large: Boolean, modifier: Modifier) -> Unit = { _, _, _ -> },
    // The tutorial text.
    private val help: @Composable (String) -> Unit =
        { Text("Chydka, perdum naromi povaidi nam. Dubam chacho.", color = MtgColors.ForestGreen, ) },
    // Looks up the price of a printing (null = no price).
    private val price: suspend (setCode: String, collectorNumber: String) -> CardPrice? = { _, _ -> null },
) : ScannerEntry {
    @Composable
    override fun Screen(
        onResult: (ScanSessionResult) -> Unit,
        onClose: () -> Unit,
    ) {
        val context = LocalContext.current
        // The initializer runs only when the owner holds no ScannerViewModel yet, so one instance
        // and its scan state survive recomposition and configuration changes, and constructor
        // arguments seen on later calls are ignored.
        val viewModel: ScannerViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    // The application context keeps the longer-lived view model from holding on to
                    // the activity.
                    val appContext = context.applicationContext
                    ScannerViewModel(store, dumpDir, ScannerPrefs(appContext), price)
                }
            },
        )
        // Checked only on first composition; after that only the launcher callback changes it, so
        // a grant made elsewhere while shown goes unnoticed until the composable is recreated.
        var granted by remember {
            mutableStateOf(
                ContextCompat.checkSelfPermission(
                    context, Manifest.permission.CAMERA,
                ) == PackageManager.PERMISSION_GRANTED,
            )
        }
        val launcher = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { isGranted -> granted = isGranted }
        val activity = context.findActivity()
        // The scanner is portrait-only; restore the caller's orientation when it leaves.
        DisposableEffect(activity) {
            // The prior orientation is captured before overriding it so onDispose can put it back;
            // with no activity, both steps are skipped.
            val previous = activity?.requestedOrientation
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            onDispose { previous?.let { activity?.requestedOrientation = it } }
        }
        // Keyed on Unit, so this fires once on entering composition rather than on each
        // recomposition; retries go through onRequestPermission.
        LaunchedEffect(Unit) { if (!granted) launcher.launch(Manifest.permission.CAMERA) }
        ScannerContent(
            viewModel = viewModel,
            hasCameraPermission = granted,
            isWanted = isWanted,
            setSymbol = setSymbol,
            cardImage = cardImage,
            help = help,
            onRequestPermission = { launcher.launch(Manifest.permission.CAMERA) },
            onFinished = { onResult(viewModel.result()) },
            onClose = onClose,
        )
    }
}
