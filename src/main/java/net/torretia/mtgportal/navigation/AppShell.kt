/*
 * Root composable that puts a bottom navigation bar and a "More" sheet around a typed-route
 * NavHost, reading config, auth and update state from the app container. The current back stack
 * entry drives both which bar item is highlighted and whether the bar and update banner are shown
 * at all. Screens pass data to each other through mutable fields on the container rather than
 * route arguments. So scanTarget is set before opening the scanner, and lastScan is set before
 * opening the scan result. The bar and the sheet both go through navigateTop, while detail screens
 * use plain navigate with explicit popUpTo rules.
 */
package net.torretia.mtgportal.navigation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.AuthState
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.data.UpdateCheck
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.icons.AppIcon
import net.torretia.mtgportal.core.ui.icons.AppIconView
import net.torretia.mtgportal.core.ui.icons.Icons
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.feature.binders.BindersScreen
import net.torretia.mtgportal.feature.cards.CardsScreen
import net.torretia.mtgportal.feature.cards.NO_BINDER
import net.torretia.mtgportal.feature.collection.ScanResultScreen
import net.torretia.mtgportal.feature.decks.DeckScreen
import net.torretia.mtgportal.feature.decks.DecksScreen
import net.torretia.mtgportal.feature.editions.EditionsScreen
import net.torretia.mtgportal.feature.settings.SettingsScreen

/**
 * App shell: a bottom bar with the primary items around a center scan
 * button, and a "More" bottom sheet for the rest. Items hidden by the
 * config are left out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppShell() {
    val container = appContainer()
    val navController = rememberNavController()
    // Collected as state, so a change to hiddenNav recomposes the shell and refilters the bar and
    // the sheet together.
    val config by container.config.config.collectAsStateWithLifecycle()
    val auth by container.auth.state.collectAsStateWithLifecycle()
    // Local UI state only; it is cleared by dismissing the sheet or by picking an entry through
    // go.
    var showSheet by remember { mutableStateOf(false) }

    // Keeps NavItem declaration order. The filtered list feeds both the bar (primary items) and
    // the sheet (the rest), so a hidden key disappears from whichever place it would have shown.
    val items = NavItem.entries.filterNot { it.navKey in config.hiddenNav }
    // Activity is only offered in the More sheet, and only for open or
    // unlocked sessions.
    val showActivity = auth == AuthState.Open || auth == AuthState.Unlocked

    // Recomposes the shell on every navigation. Before the first entry exists, current is null, so
    // no item is selected and inScanner is false.
    val backStack by navController.currentBackStackEntryAsState()
    val current = backStack?.destination
    // While the scanner is on top, both the bottom bar and the update banner are left out, giving
    // the scanner the whole content area.
    val inScanner = current?.hasRoute(ScannerRoute::class) == true

    Scaffold(
        bottomBar = {
            if (!inScanner) {
                NavigationBar(containerColor = PortalColors.bgElevated) {
                    // Local composable so it can close over current and navController. hasRoute
                    // compares only the route class, so route arguments play no part in which item
                    // is highlighted.
                    @Composable
                    fun Section(item: NavItem) {
                        val selected = current?.hasRoute(item.route::class) == true
                        NavigationBarItem(
                            selected = selected,
                            onClick = { navController.navigateTop(item.route) },
                            icon = {
                                AppIconView(
                                    item.icon,
                                    if (selected) PortalColors.accent else PortalColors.textDim,
                                )
                            },
                            label = { Text(stringResource(item.label), maxLines = 1) },
                            colors = navColors(),
                        )
                    }

                    // Only primary items reach the bar. With four of them the bar reads P1, P2,
                    // scan, P3, P4, More; with one, the scan button follows it directly.
                    val primary = items.filter { it.primary }
                    primary.take(2).forEach { Section(it) }
                    // Center scan button between the first two primary items and the rest.
                    NavigationBarItem(
                        selected = false,
                        onClick = {
                            container.scanTarget = null
                            navController.navigate(ScannerRoute) { launchSingleTop = true }
                        },
                        icon = scannerButtonContent,
                        alwaysShowLabel = false,
                        colors = navColors(Color.Transparent),
                    )
                    // Items after the second primary one sit to the right of the scan button. The
                    // More item always comes last and is never shown as selected.
                    primary.drop(2).forEach { Section(it) }
                    NavigationBarItem(
                        selected = false,
                        onClick = { showSheet = true },
                        icon = moreIcon,
                        label = moreLabel,
                        colors = navColors(),
                    )
                }
            }
        },
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .consumeWindowInsets(padding)
                .imePadding(),
        ) {
            // Lies inside the scaffold padding, above the NavHost. The NavHost takes the remaining
            // height through weight(1f).
            if (!inScanner) UpdateBanner()
            // navigateTop pops back to this start destination, so CardsRoute() with its default
            // arguments is the root of every bottom-bar stack.
            NavHost(
                navController = navController,
                startDestination = CardsRoute(),
                modifier = Modifier.weight(1f),
            ) {
                composable<CardsRoute>(content = cardsDestination)
                composable<BinderRoute> {
                    // toRoute rebuilds the typed route from the entry's arguments, giving the
                    // binder name this screen should show.
                    val route = it.toRoute<BinderRoute>()
                    CardsScreen(
                        binder = route.name,
                        onBack = { navController.popBackStack() },
                    )
                }
                composable<EditionsRoute> {
                    EditionsScreen(onBinder = { navController.navigate(SetCardsRoute(it)) })
                }
                composable<SetCardsRoute>(content = setCardsDestination)
                composable<ReservedRoute>(content = reservedDestination)
                composable<WishlistRoute>(content = wishlistDestination)
                composable<BindersRoute> {
                    // The type argument picks which list BindersScreen shows. Opening an entry
                    // pushes a BinderRoute on top, so back returns to the list.
                    val type = it.toRoute<BindersRoute>().type
                    BindersScreen(
                        type = type,
                        onOpen = { name -> navController.navigate(BinderRoute(name)) },
                    )
                }
                composable<DecksRoute> {
                    DecksScreen(onOpen = { deck -> navController.navigate(DeckRoute(deck)) })
                }
                // The deck name comes from the route. It is also used to tag a scan started here,
                // so the result screen can return to this deck.
                composable<DeckRoute> {
                    val deck = it.toRoute<DeckRoute>().name
                    DeckScreen(
                        deck = deck,
                        onScan = {
                            container.scanTarget = BinderTarget(deck, "deck")
                            navController.navigate(ScannerRoute) { launchSingleTop = true }
                        },
                        onBack = { navController.popBackStack() },
                        onBook = { binder ->
                            navController.navigate(BinderRoute(binder.ifEmpty { NO_BINDER })) {
                                // Dropping the deck entry means back from the binder skips the
                                // deck. An empty binder name is sent as NO_BINDER so the route
                                // argument is never empty.
                                popUpTo<DeckRoute> { inclusive = true }
                            }
                        },
                    )
                }
                composable<DashboardRoute>(content = dashboardDestination)
                composable<DeckCheckerRoute>(content = deckCheckerDestination)
                composable<ActivityRoute>(content = activityDestination)
                composable<SettingsRoute> {
                    SettingsScreen(
                        onOpenAdmin = { navController.navigate(AdminRoute) },
                        onOpenExport = { navController.navigate(HandoverRoute) },
                    )
                }
                composable<AdminRoute>(content = adminDestination)
                // container.lastScan must hold the session before ScanResultRoute opens, because
                // the result screen reads it from the container, not from the route.
                composable<ScannerRoute> {
                    container.scanner.Screen(
                        onResult = { session ->
                            container.lastScan = session
                            navController.navigate(ScanResultRoute) {
                                // Replaces the scanner with the result, so back from the result
                                // goes to whatever was below the scanner instead of reopening it.
                                popUpTo<ScannerRoute> { inclusive = true }
                            }
                        },
                        onClose = { navController.popBackStack() },
                    )
                }
                composable<HandoverRoute>(content = handoverDestination)
                composable<ScanResultRoute> {
                    ScanResultScreen(
                        result = container.lastScan,
                        onScanAgain = {
                            navController.navigate(ScannerRoute) {
                                // Swaps the result for a new scanner. scanTarget is left untouched
                                // here, so a rescan started from a deck still returns to that
                                // deck.
                                popUpTo<ScanResultRoute> { inclusive = true }
                            }
                        },
                        onOpenBinder = { binder ->
                            // A scan started from this deck returns to the deck;
                            // anything else opens the binder.
                            val target = container.scanTarget
                                ?.takeIf { it.name == binder && it.type == "deck" }
                            container.scanTarget = null
                            if (target != null) {
                                // popUpTo<DeckRoute> inclusive removes the most recent deck entry
                                // and everything above it, so Decks, Deck(A), ScanResult becomes
                                // Decks, Deck(A) with one fresh deck screen.
                                navController.navigate(DeckRoute(binder)) {
                                    popUpTo<DeckRoute> { inclusive = true }
                                }
                            } else {
                                // Here the result is replaced by the binder. For example, Cards,
                                // ScanResult becomes Cards, Binder(X), and back returns to Cards.
                                navController.navigate(
                                    BinderRoute(binder.ifEmpty { NO_BINDER }),
                                ) { popUpTo<ScanResultRoute> { inclusive = true } }
                            }
                        },
                    )
                }
            }
        }
    }

    // Drawn outside the Scaffold, so it overlays the bar and content whenever showSheet is true.
    if (showSheet) ModalBottomSheet(onDismissRequest = { showSheet = false }) {
        // Hides the sheet first so it is not left open over the destination it just opened.
        fun go(route: Any) {
            showSheet = false
            navController.navigateTop(route)
        }
        Column(Modifier.padding(bottom = 24.dp)) {
            items.filterNot { it.primary }.forEach { item ->
                MoreEntry(item.icon, stringResource(item.label)) { go(item.route) }
            }
            // Activity has no NavItem, so hiddenNav cannot hide it; only the auth state decides
            // whether it appears.
            if (showActivity) {
                MoreEntry(Icons.history, stringResource(R.string.nav_activity)) { go(ActivityRoute) }
            }
            HorizontalDivider()
            // Settings always appears after the divider, whatever the config hides.
            MoreEntry(Icons.settings, stringResource(R.string.nav_settings)) { go(SettingsRoute) }
        }
    }
}

/**
 * Selected and unselected label colors match the icon tints chosen in Section. Callers can
 * override only the indicator, as the scan button does with Transparent.
 */
@Composable
private fun navColors(indicator: Color = PortalColors.bgCard) = NavigationBarItemDefaults.colors(
    selectedTextColor = PortalColors.accent,
    indicatorColor = indicator,
    unselectedTextColor = PortalColors.textDim,
)

/**
 * The whole full-width row is clickable, not just the icon or text.
 */
@Composable
private fun MoreEntry(icon: AppIcon, label: String, onClick: () -> Unit) {
    ListItem(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        leadingContent = { AppIconView(icon, PortalColors.accent) },
        headlineContent = { Text(label) },
    )
}

/** Bottom-bar style navigation: pop back to the start destination, reuse a
 *  single instance of the target, restore its state. */
fun NavHostController.navigateTop(route: Any) {
    // Used by both the bar and the sheet, so each top-level switch rebuilds the stack as start
    // destination plus the target.
    navigate(route) {
        // saveState keeps the stack being left. For example, leaving Decks, Deck(A) for Cards
        // saves Deck(A), and tapping Decks again brings it back through restoreState.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        // Binders and Lists share BindersRoute, and a saved stack is restored by destination, not
        // by its arguments: those two start fresh rather than show each other's stack.
        restoreState = route !is BindersRoute
    }
}

/**
 * Draws nothing unless the update state is Available and its versionCode is above the dismissed
 * one. With dismissed 12, release 12 stays hidden and release 13 shows.
 */
@Composable
private fun UpdateBanner() {
    val container = appContainer()
    val state by container.updates.state.collectAsStateWithLifecycle()
    val dismissed by container.updates.dismissed.collectAsStateWithLifecycle()
    // Any other UpdateCheck state ends the composable here, so nothing is drawn.
    val check = state as? UpdateCheck.Available ?: return
    val release = check.release
    if (release.versionCode <= dismissed) return
    val uriHandler = LocalUriHandler.current
    Surface(color = PortalColors.bgElevated, modifier = Modifier.fillMaxWidth()) {
        Row(
            Modifier.padding(start = 16.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.update_available, release.versionName),
                modifier = Modifier.weight(1f),
            )
            // Opens apkUrl through the platform URI handler, then records this versionCode as
            // dismissed. The banner then stays gone until a higher versionCode arrives.
            TextButton(
                onClick = {
                    uriHandler.openUri(container.updates.apkUrl)
                    container.updates.dismiss(release.versionCode)
                },
                content = updateDownloadLabel,
            )
            // Records the dismissal without opening anything, with the same effect on later
            // releases as the download button.
            TextButton(
                onClick = { container.updates.dismiss(release.versionCode) },
                content = updateLaterLabel,
            )
        }
    }
}
