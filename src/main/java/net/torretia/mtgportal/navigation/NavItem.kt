/*
 * Lists the navigation entries, each pairing a string key, a label string resource id, an icon and
 * the route object to navigate to. Route is typed Any, so entries mix singleton objects and data
 * class instances. Three entries are primary and the other six are not.
 */
package net.torretia.mtgportal.navigation

import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.ui.icons.AppIcon
import net.torretia.mtgportal.core.ui.icons.Icons

enum class NavItem(
    val navKey: String,
    val label: Int,
    val icon: AppIcon,
    val route: Any,
    val primary: Boolean,
) {
    CARDS("index", R.string.nav_cards, Icons.collection, CardsRoute(), true),
    EDITIONS("editions", R.string.nav_editions, Icons.editions, EditionsRoute, true),
    WISHLIST("wishlist", R.string.nav_wishlist, Icons.star, WishlistRoute, true),
    DASHBOARD("dashboard", R.string.nav_dashboard, Icons.stats, DashboardRoute, false),
    RESERVED("reserved", R.string.nav_reserved, Icons.shield, ReservedRoute, false),
    /**
     * BINDERS and LISTS share one route type and differ only in its string argument.
     */
    BINDERS("binders", R.string.nav_binders, Icons.folder, BindersRoute("binder"), false),
    LISTS("lists", R.string.nav_lists, Icons.list, BindersRoute("list"), false),
    DECKS("decks", R.string.nav_decks, Icons.planeswalker, DecksRoute, false),
    DECK_CHECKER("deck-checker", R.string.nav_deck_checker, Icons.checklist, DeckCheckerRoute, false),
}
