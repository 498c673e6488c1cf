/*
 * Declares a serializable value holding one string, name; equality compares it.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable data class BinderRoute(val name: String)
