/*
 * Top-level composable lambdas for the app's navigation shell: the scanner button, the icon and
 * label of the "more" item, destination bodies and labels for the update buttons. Each destination
 * lambda has the receiver and parameter types of a navigation-compose destination's content, so it
 * can be passed in as is. Typed routes are decoded from the back stack entry before the screen is
 * called. The button labels take a RowScope receiver, matching the content slot of Material3
 * buttons.
 */
package net.torretia.mtgportal.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.icons.Icons
import net.torretia.mtgportal.core.ui.icons.AppIconView
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.feature.activity.ActivityScreen
import net.torretia.mtgportal.feature.cards.CardsScreen
import net.torretia.mtgportal.feature.collection.HandoverScreen
import net.torretia.mtgportal.feature.dashboard.DashboardScreen
import net.torretia.mtgportal.feature.deckchecker.DeckCheckerScreen
import net.torretia.mtgportal.feature.editions.SetCardsScreen
import net.torretia.mtgportal.feature.reserved.ReservedScreen
import net.torretia.mtgportal.feature.settings.AdminScreen
import net.torretia.mtgportal.feature.wishlist.WishlistScreen

// Round accent button with the camera icon that opens the scanner.
internal val scannerButtonContent: @Composable () -> Unit = @Composable {
    // The label is resolved here because stringResource is composable, and the semantics block
    // below is not a composable context.
    val navLabelScanner = stringResource(R.string.nav_scanner)
    // Clipping comes before the background, so the accent fill is drawn as a 56 dp circle rather
    // than a square.
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(CircleShape)
            .background(PortalColors.accent)
            .semantics { contentDescription = navLabelScanner },
        contentAlignment = Alignment.Center,
    ) {
        // The icon is tinted with the background colour so it stands out against the accent fill,
        // and at 28 dp it is half the button's width.
        AppIconView(
            icon = Icons.camera,
            tint = PortalColors.bg,
            size = 28.dp,
        )
    }
}

/**
 * No size is passed, so AppIconView's own default size applies.
 */
internal val moreIcon: @Composable () -> Unit = {
    AppIconView(
        icon = Icons.menu,
        tint = PortalColors.textDim,
    )
}

internal val moreLabel: @Composable () -> Unit = @Composable {
    // With maxLines = 1, a long translated label is cut off instead of wrapping and making the
    // navigation item taller.
    Text(stringResource(R.string.nav_more), maxLines = 1)
}

/**
 * toRoute decodes the CardsRoute fields from the entry's arguments, so this lambda must be
 * attached to the CardsRoute destination.
 */
internal val cardsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    val route = entry.toRoute<CardsRoute>()
    CardsScreen(null, route.set)
}

/**
 * The code field of the decoded SetCardsRoute selects which set's cards the screen shows.
 */
internal val setCardsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    val route = entry.toRoute<SetCardsRoute>()
    SetCardsScreen(setCode = route.code)
}

/**
 * Screens that need no arguments, such as this one and the ones below, ignore the back stack
 * entry.
 */
internal val reservedDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ReservedScreen()
}

internal val wishlistDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    WishlistScreen()
}

internal val dashboardDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    DashboardScreen()
}

internal val deckCheckerDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    DeckCheckerScreen()
}

internal val activityDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ActivityScreen()
}

internal val adminDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    AdminScreen()
}

internal val handoverDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    HandoverScreen()
}

/**
 * The RowScope receiver lets this lambda fill a Material3 button's content slot directly.
 */
internal val updateDownloadLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.update_download))
}

internal val updateLaterLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.update_later))
}
