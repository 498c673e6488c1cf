/*
 * Compose helpers that reach the app's AppContainer through the current context, build ViewModels
 * from it, keep a per-page sort choice that survives recreation and is saved to settings, and
 * format euro amounts and counts in German style.
 */
package net.torretia.mtgportal.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import net.torretia.mtgportal.MtgPortalApp
import net.torretia.mtgportal.di.AppContainer
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * The cast throws ClassCastException unless the application object is MtgPortalApp.
 */
@Composable
fun appContainer(): AppContainer = (LocalContext.current.applicationContext as MtgPortalApp).container

/**
 * Obtains a ViewModel from the current ViewModelStoreOwner, building it from the app container
 * when it does not exist yet.
 */
@Composable
inline fun <reified VM : ViewModel> containerViewModel(
    crossinline create: (AppContainer) -> VM,
): VM {
    // This is read outside the factory because a composable call cannot run inside the
    // initializer.
    val container = appContainer()
    return viewModel<VM>(
        factory = viewModelFactory { initializer { create(container) } },
    )
}

@Composable
fun rememberSort(page: String, default: String): MutableState<String> {
    val settings = appContainer().settings
    val scope = rememberCoroutineScope()
    // Keying on page reloads the stored sort when the page changes; default applies only when
    // settings hold none.
    val saved = rememberSaveable(page) { mutableStateOf(settings.sortFor(page) ?: default) }
    return remember(saved, scope) {
        object : MutableState<String> by saved {
            override var value: String
                get() = saved.value
                set(value) {
                    saved.value = value
                    // The in-memory value changes first, so the UI updates before this
                    // asynchronous save finishes.
                    scope.launch { settings.setSort(page, value) }
                }
        }
    }
}

object Format {
    private val locale = Locale.GERMANY
    fun eur(value: Double?): String {
        if (value == null || value.isNaN()) return "-"
        // German format uses dots for thousands, a comma for decimals and the symbol after the
        // amount.
        val nf = NumberFormat.getCurrencyInstance(locale).apply {
            currency = Currency.getInstance("EUR")
        }
        return nf.format(value)
    }
    fun count(value: Int): String = NumberFormat.getIntegerInstance(locale).format(value)
}
