package net.torretia.mtgportal.feature.cards

private const val PAGE = 60

/**
 * Sentinel value for "no binder assigned" in the binder filter dropdown; [rowBinderName] maps it to
 * an empty binder name.
 */
const val NO_BINDER = "__none__"

/** The binder name a collection row reports: unassigned rows are "" (no binder). */
fun rowBinderName(filter: String): String = if (filter == NO_BINDER) "" else filter
